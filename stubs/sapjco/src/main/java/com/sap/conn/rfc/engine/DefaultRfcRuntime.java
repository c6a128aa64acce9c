// Stand-in for the SAP JCo RFC runtime (not the real library): there is no native library.
package com.sap.conn.rfc.engine;

public class DefaultRfcRuntime {
    private static volatile boolean rfcTrace;

    public String getVersion() {
        return "standin (in-memory SAP system, no native library)";
    }

    public void setRfcTrace(boolean on) {
        rfcTrace = on;
    }
}
