// Stand-in for SAP JCo (not the real library).
package com.sap.conn.jco.rt;

import com.sap.conn.rfc.engine.DefaultRfcRuntime;

public class JCoRuntime {
    private final DefaultRfcRuntime rfcRuntime = new DefaultRfcRuntime();

    public DefaultRfcRuntime getRfcRuntimeInstance() {
        return rfcRuntime;
    }
}
