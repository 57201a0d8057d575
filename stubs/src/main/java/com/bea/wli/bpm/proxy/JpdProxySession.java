/*
 * Stand-in for WebLogic Integration's com.bea.wli.bpm.proxy.JpdProxySession, the conversation
 * side of a process proxy. Only the members that the project calls.
 */
package com.bea.wli.bpm.proxy;

public interface JpdProxySession {

    void setConversationID(String conversationID);

    void reset();
}
