// Stand-in for SAP JCo (not the real library).
package com.sap.conn.jco.ext;

public interface DestinationDataEventListener {
}
