// Stand-in for SAP JCo (not the real library): the checked exception of remote calls.
package com.sap.conn.jco;

public class JCoException extends Exception {
    public JCoException(String message) {
        super(message);
    }
}
