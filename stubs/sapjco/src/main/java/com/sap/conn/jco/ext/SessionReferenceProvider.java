// Stand-in for SAP JCo (not the real library).
package com.sap.conn.jco.ext;

/**
 * Declares the session callbacks only; nothing here implements them.
 */
public interface SessionReferenceProvider {
    JCoSessionReference getCurrentSessionReference(String scopeType);

    boolean isSessionAlive(String sessionId);

    void jcoServerSessionContinued(String sessionID);

    void jcoServerSessionFinished(String sessionID);

    void jcoServerSessionPassivated(String sessionID);

    JCoSessionReference jcoServerSessionStarted();
}
