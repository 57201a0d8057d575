/*
 * Stand-in for WebLogic Integration's com.bea.wli.bpm.proxy.JpdProxyException, thrown when a
 * call through a process proxy fails.
 */
package com.bea.wli.bpm.proxy;

public class JpdProxyException extends Exception {
}
