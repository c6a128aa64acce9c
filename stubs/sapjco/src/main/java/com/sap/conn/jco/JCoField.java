// Stand-in for SAP JCo (not the real library): one field of a record, read when asked.
package com.sap.conn.jco;

public class JCoField {
    private final Fields owner;
    private final String name;

    JCoField(Fields owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return owner.get(name);
    }

    public boolean isStructure() {
        return getValue() instanceof JCoStructure;
    }

    public boolean isTable() {
        return getValue() instanceof JCoTable;
    }

    public JCoStructure getStructure() {
        return owner.getStructure(name);
    }

    public JCoTable getTable() {
        return owner.getTable(name);
    }
}
