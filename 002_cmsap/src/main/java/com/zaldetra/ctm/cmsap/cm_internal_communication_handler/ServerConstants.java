/*
 * Holds a fixed port number and a thread count as shared constants.
 */
package com.zaldetra.ctm.cmsap.cm_internal_communication_handler;

public class ServerConstants {
    public static final int PORT = 12757;
    public static final int MaxThreads = 10;
}
