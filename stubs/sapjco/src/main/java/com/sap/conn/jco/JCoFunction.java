// Stand-in for SAP JCo (not the real library): a function with its parameter lists; execute
// hands the imports to the SAP system stand-in and fills exports and tables from its answer.
package com.sap.conn.jco;

import java.util.Map;

public class JCoFunction {
    private final String name;
    private final JCoParameterList imports;
    private final JCoParameterList exports;
    private final JCoParameterList tables;

    /** spec: "I:..." "E:..." "T:..." sections separated by blanks, each a comma list of field specs. */
    JCoFunction(String name, String spec) {
        this.name = name;
        String i = "", e = "", t = "";
        for (String section : spec.trim().split("\\s+")) {
            if (section.startsWith("I:")) i = section.substring(2);
            if (section.startsWith("E:")) e = section.substring(2);
            if (section.startsWith("T:")) t = section.substring(2);
        }
        imports = i.isEmpty() ? null : new JCoParameterList("INPUT", i);
        exports = e.isEmpty() ? null : new JCoParameterList("OUTPUT", e);
        tables = t.isEmpty() ? null : new JCoParameterList("TABLES", t);
    }

    public String getName() {
        return name;
    }

    public JCoParameterList getImportParameterList() {
        return imports;
    }

    public JCoParameterList getExportParameterList() {
        return exports;
    }

    public JCoParameterList getTableParameterList() {
        return tables;
    }

    public void execute(JCoDestination destination) throws JCoException {
        Map<String, Object> result = destination.call(name, imports == null ? Map.of() : imports.export());
        if (exports != null) exports.clear();
        if (tables != null) tables.clear();
        for (Map.Entry<String, Object> e : result.entrySet()) {
            if (exports != null && exports.kinds.containsKey(e.getKey())) exports.fill(e.getKey(), e.getValue());
            else if (tables != null && tables.kinds.containsKey(e.getKey())) tables.fill(e.getKey(), e.getValue());
        }
    }

    public String toXML() {
        StringBuilder sb = new StringBuilder("<FUNCTION name=\"").append(name).append("\">");
        for (JCoParameterList list : new JCoParameterList[] {imports, exports, tables}) {
            if (list != null) list.appendXml(sb);
        }
        return sb.append("</FUNCTION>").toString();
    }
}
