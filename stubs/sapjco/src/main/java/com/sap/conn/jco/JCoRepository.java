// Stand-in for SAP JCo (not the real library): function metadata as the SAP system stand-in declares it.
package com.sap.conn.jco;

public class JCoRepository {
    private final JCoDestination destination;

    JCoRepository(JCoDestination destination) {
        this.destination = destination;
    }

    /** @return null when the system has no function of that name */
    public JCoFunctionTemplate getFunctionTemplate(String name) throws JCoException {
        String spec = destination.functionSpec(name);
        return spec == null ? null : new JCoFunctionTemplate(name, spec);
    }

    public JCoFunction getFunction(String name) throws JCoException {
        JCoFunctionTemplate template = getFunctionTemplate(name);
        return template == null ? null : template.getFunction();
    }
}
