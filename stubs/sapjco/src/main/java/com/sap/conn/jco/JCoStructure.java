// Stand-in for SAP JCo (not the real library).
package com.sap.conn.jco;

import java.util.Map;

public class JCoStructure extends Fields {
    private final Map<String, Object> values;

    JCoStructure(String name, String spec) {
        super(name, spec, ';');
        values = initialValues();
    }

    @Override
    Map<String, Object> values() {
        return values;
    }
}
