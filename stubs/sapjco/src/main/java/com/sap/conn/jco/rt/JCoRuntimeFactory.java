// Stand-in for SAP JCo (not the real library).
package com.sap.conn.jco.rt;

public final class JCoRuntimeFactory {
    private static final JCoRuntime RUNTIME = new JCoRuntime();

    private JCoRuntimeFactory() {
    }

    public static JCoRuntime getRuntime() {
        return RUNTIME;
    }
}
