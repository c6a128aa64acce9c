// Stand-in for SAP JCo (not the real library).
package com.sap.conn.jco;

public class JCoFunctionTemplate {
    private final String name;
    private final String spec;

    JCoFunctionTemplate(String name, String spec) {
        this.name = name;
        this.spec = spec;
    }

    public JCoFunction getFunction() {
        return new JCoFunction(name, spec);
    }
}
