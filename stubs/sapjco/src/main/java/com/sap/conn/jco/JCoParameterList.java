// Stand-in for SAP JCo (not the real library): an import, export or table parameter list.
package com.sap.conn.jco;

import java.util.Map;

public class JCoParameterList extends Fields {
    private Map<String, Object> values;

    JCoParameterList(String name, String spec) {
        super(name, spec, ',');
        values = initialValues();
    }

    @Override
    Map<String, Object> values() {
        return values;
    }

    void clear() {
        values = initialValues();
    }
}
