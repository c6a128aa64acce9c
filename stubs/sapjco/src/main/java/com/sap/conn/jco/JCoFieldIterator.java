// Stand-in for SAP JCo (not the real library).
package com.sap.conn.jco;

/**
 * An interface in SAP JCo, a class here.
 */
public class JCoFieldIterator {
    private final Fields owner;
    private int next;

    JCoFieldIterator(Fields owner) {
        this.owner = owner;
    }

    public boolean hasNextField() {
        return next < owner.names.size();
    }

    public JCoField nextField() {
        return new JCoField(owner, owner.names.get(next++));
    }

    public void reset() {
        next = 0;
    }
}
