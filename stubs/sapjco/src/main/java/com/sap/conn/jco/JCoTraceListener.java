// Stand-in for SAP JCo (not the real library).
package com.sap.conn.jco;

public interface JCoTraceListener {
    void trace(int level, String line);
}
