// Stand-in for SAP JCo (not the real library): the provider of destination properties, with the
// property names the plug-in uses.
package com.sap.conn.jco.ext;

import java.util.Properties;

/**
 * Declares only the property names the plug-in reads; the JCo interface itself defines more, such
 * as JCO_POOL_CAPACITY and JCO_PEAK_LIMIT.
 */
public interface DestinationDataProvider {
    String JCO_ASHOST = "jco.client.ashost";
    String JCO_SYSNR = "jco.client.sysnr";
    String JCO_CLIENT = "jco.client.client";
    String JCO_USER = "jco.client.user";
    String JCO_PASSWD = "jco.client.passwd";
    String JCO_LANG = "jco.client.lang";
    String JCO_CODEPAGE = "jco.client.codepage";
    String JCO_R3NAME = "jco.client.r3name";
    String JCO_MSHOST = "jco.client.mshost";
    String JCO_GROUP = "jco.client.group";
    String JCO_SNC_QOP = "jco.client.snc_qop";
    String JCO_SNC_MYNAME = "jco.client.snc_myname";
    String JCO_SNC_MODE = "jco.client.snc_mode";
    String JCO_SNC_LIBRARY = "jco.client.snc_lib";
    String JCO_SNC_PARTNERNAME = "jco.client.snc_partnername";
    String JCO_SNC_SSO = "jco.client.snc_sso";
    String JCO_SAPROUTER = "jco.client.saprouter";

    Properties getDestinationProperties(String destinationName);

    void setDestinationDataEventListener(DestinationDataEventListener listener);

    boolean supportsEvents();
}
