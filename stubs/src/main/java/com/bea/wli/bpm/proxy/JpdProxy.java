/*
 * Stand-in for WebLogic Integration's com.bea.wli.bpm.proxy.JpdProxy, the factory of process
 * proxies. The process engine and the process definitions that run on it are not part of these
 * sources, so the proxy runs no process: each operation of the process interface hands the
 * request's data back as the process's reply, and the session calls change nothing.
 */
package com.bea.wli.bpm.proxy;

import java.lang.reflect.Proxy;

public class JpdProxy {

    /**
     * Returns a proxy that implements the given process interface and JpdProxySession for the
     * process definition at serviceUri.
     */
    public static Object create(Class processInterface, String serviceUri) throws JpdProxyException {
        return Proxy.newProxyInstance(processInterface.getClassLoader(),
                new Class[] {processInterface, JpdProxySession.class},
                (proxy, method, args) -> method.getDeclaringClass() == processInterface ? args[0] : null);
    }
}
