/*
 * Static setup and connection routines for the JCo layer. StartUp registers a DestinationProvider
 * with the JCo environment, adds trace forwarding, and copies timeout, pool and retry settings
 * from Configuration into the public static fields. connect adds destination properties to that
 * provider and looks the destination up through JCoDestinationManager, retrying under new names.
 * login and logout wrap the XMI logon and logoff calls made through BAPIHelper, optionally inside
 * a JCoContext. The static fields are shared process-wide state, so StartUp must run before
 * connect, and removeDestination needs _provider still set, which ShutDown clears.
 */
package com.zaldetra.ctm.cmsap.jco_layer;

import com.zaldetra.ctm.cmsap.domain.account.AccountManager;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.tree_monitor.TreeMonitor;
import com.zaldetra.ctm.cmsap.exe.CTMAgent;
import com.zaldetra.ctm.cmsap.exe.Configuration;
import com.zaldetra.ctm.cmsap.util.Tracer;
import com.sap.conn.jco.JCo;
import com.sap.conn.jco.JCoContext;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoTraceListener;
import com.sap.conn.jco.ext.Environment;
import com.sap.conn.jco.rt.JCoRuntimeFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 
 * Jco Connection Helper methods
 * 
 */
public class ConnectionHelper {

    /**
     * Provider created and registered by StartUp; connect and removeDestination call it directly,
     * and ShutDown unregisters it and sets it to null.
     */
    public static DestinationProvider _provider;

    /**
     * Pool defaults are kept as strings because connect writes them straight into destination
     * Properties; StartUp overwrites them from Configuration when asked to load it.
     */
    public static String JCO_DESTINATION_POOL_CAPACITY = "1";
    public static String JCO_DESTINATION_PEAK_LIMIT = "0";
    public static String JCO_DESTINATION_SESSION_TIMEOUT = "60000";
    /**
     * Seconds; StartUp replaces it with the configured value and falls back to 30 when that value
     * is 0.
     */
    public static String JCO_CLIENT_CONNECT_TIMEOUT = "30";
    /**
     * Trace level handed to JCo.setTrace when tracing is on; the listener in setTracerListener
     * forwards only levels below 8.
     */
    public static int JCO_DEBUG_LEVEL = 8;
    public static int TRACE_TIMER = 30;
    /**
     * connect makes up to JCO_RETRIES attempts, sleeping JCO_RETRY_INTERVAL * SECOND_MILS ms
     * between them; with the defaults that is 10 attempts, 5000 ms apart.
     */
    public static int SECOND_MILS = 1000;
    public static int JCO_RETRIES = 10;
    public static int JCO_RETRY_INTERVAL = 5;
    public static String USE_EXTENTED = "Y";
    /**
     * 24 * 60 = 1440 minutes, one day, passed as the jco.session_timeout property.
     */
    public static int SESSION_TIMEOUT_MINUTES = 24 * 60;

    /**
     * jco internal components initialize
     */
    public static void StartUp(boolean loadConfiguration) {

        // A provider is registered only when none is registered yet, so a second StartUp does not
        // add another; in that case _provider keeps whatever value it had.
        if (!Environment.isDestinationDataProviderRegistered()) {
            ConnectionHelper._provider = new DestinationProvider();
            Environment.registerDestinationDataProvider(ConnectionHelper._provider);

            Tracer.debug("Register destination data provider");
        }

        Tracer.debug("Environment is start up: " + (Environment.inJStartup() ? "OK" : "NO"));
        Tracer.debug("Environment is standalone: " + (Environment.inStandalone() ? "YES" : "NO"));

        ConnectionHelper.setTracerListener();

        Tracer.info("Tracer-Debug-Timer each " + ConnectionHelper.TRACE_TIMER + " seconds");
        // Applies the trace setting, the agent debug level and the XAL login flag during startup.
        ConnectionHelper.traceTimerTask();

        // Session timeout in minutes
        JCo.setProperty("jco.session_timeout", String.valueOf(SESSION_TIMEOUT_MINUTES));

        // Connect timeout from the configuration, 30 seconds when not set
        ConnectionHelper.JCO_CLIENT_CONNECT_TIMEOUT = String.valueOf(Configuration.getConfiguration()
                .getJcoClientConnectTimeout());
        // A configured 0 counts as unset, so for example a value of 0 sets
        // jrfc.client_connect_timeout to 30.
        if (ConnectionHelper.JCO_CLIENT_CONNECT_TIMEOUT.equals("0")) {
            ConnectionHelper.JCO_CLIENT_CONNECT_TIMEOUT = "30";
        }
        JCo.setMiddlewareProperty("jrfc.client_connect_timeout", ConnectionHelper.JCO_CLIENT_CONNECT_TIMEOUT);
        Tracer.debug("jrfc.client_connect_timeout was set to " + ConnectionHelper.JCO_CLIENT_CONNECT_TIMEOUT
                + " seconds");

        // Without loadConfiguration the pool, session-timeout and retry fields keep their current
        // values, which start as the defaults above.
        if (loadConfiguration) {
            ConnectionHelper.JCO_DESTINATION_PEAK_LIMIT = String.valueOf(Configuration.getConfiguration().getPeakLimit());
            ConnectionHelper.JCO_DESTINATION_POOL_CAPACITY = String.valueOf(Configuration.getConfiguration()
                    .getPoolCapacity());
            ConnectionHelper.JCO_DESTINATION_SESSION_TIMEOUT = String.valueOf(Configuration.getConfiguration()
                    .getPoolSessionTimeout());
            // A pool session timeout of 0 is replaced by the 60000 default.
            if (ConnectionHelper.JCO_DESTINATION_SESSION_TIMEOUT.equals("0")) {
                ConnectionHelper.JCO_DESTINATION_SESSION_TIMEOUT = "60000";
            }
            Tracer.debug("Values from configuration: pool_capacity = " + ConnectionHelper.JCO_DESTINATION_POOL_CAPACITY
                    + " peak_limit = " + ConnectionHelper.JCO_DESTINATION_PEAK_LIMIT);
            Tracer.info("Jco wait in second between retries: " + Configuration.getConfiguration().getJcoRetryInterval());
            // A configured 0 is raised to 1 so connect still makes one attempt.
            if (Configuration.getConfiguration().getJcoRetries() == 0) {
                ConnectionHelper.JCO_RETRIES = 1;
            } else {
                ConnectionHelper.JCO_RETRIES = Configuration.getConfiguration().getJcoRetries();
            }
            Tracer.info("Jco retries: " + ConnectionHelper.JCO_RETRIES);

            ConnectionHelper.JCO_RETRY_INTERVAL = Configuration.getConfiguration().getJcoRetryInterval();
        }
        Tracer.info("Account-Timer each " + AccountManager.ACCOUNTS_TIMER + " seconds");
        Tracer.info("Threads per account: " + AccountManager.THREADS_PER_ACCOUNT);
    }

    /**
     * shutting down jco layer
     */
    public static void ShutDown() {
        try {
            Tracer.info("JCo stopping...");
            Tracer.info("Tracer-Debug-Timer canceled");

            Environment.unregisterDestinationDataProvider(ConnectionHelper._provider);
            ConnectionHelper._provider = null;
            Tracer.info("JCo unregistered");
        } catch (Exception ex) {
            Tracer.error("shutdown Jco failed", ex);
        }
    }

    /** Adding tracing capabilities to Jco
     * 
     */
    private static void traceTimerTask() {
        Tracer.info("Tracer-Debug-Timer woke up");

        // With tracing on, JCo traces at level 8 into the tracer's default directory and RFC
        // tracing is enabled; otherwise level 0 with a null path switches JCo tracing off. A
        // failure to toggle RFC trace is only logged, so startup continues.
        if (Configuration.isTrace()) {
            JCo.setTrace(JCO_DEBUG_LEVEL, Tracer.DEFAULT_DIRECTORY);
            // Setting trace for RFC calls
            try {
                JCoRuntimeFactory.getRuntime().getRfcRuntimeInstance().setRfcTrace(true);
            } catch (Exception ex) {
                Tracer.info("Failed to enable the trace for RFC");
            }
        } else {
            JCo.setTrace(0, null);
            // Setting trace for RFC calls
            try {
                JCoRuntimeFactory.getRuntime().getRfcRuntimeInstance().setRfcTrace(false);
            } catch (Exception ex) {
                Tracer.info("Failed to disable the trace for RFC");
            }
        }
        Configuration.setDebug(CTMAgent.getDebugLevel());
        Tracer.info("Set the tracer level to: " + Tracer.getLevel());

        String loadBalncingParameter = CTMAgent.getLoadBalancing();
        // XAL login is set only for the exact string XAL; null or any other value, including a
        // lower-case one, clears it.
        if (null == loadBalncingParameter || !loadBalncingParameter.equals("XAL")) {
            TreeMonitor.XAL_LOGIN = false;
        } else {
            TreeMonitor.XAL_LOGIN = true;
        }

    }

    /** Add tracer listener
     * 
     */
    private static void setTracerListener() {
        Tracer.info("setTracerListener");

        // Routes JCo's own trace lines into the agent log at DEBUG level, prefixed with their JCo
        // level; lines at level 8 or above are dropped here.
        JCo.addTraceListener(new JCoTraceListener() {
            public void trace(int level, String line) {
                if (level < 8) {
                    Tracer.log("JCO[" + level + "]: " + line, Tracer.LOG_WITH_TIME_CLASS_THREAD, 2, Tracer.LEVEL.DEBUG, null);
                }
            }
        });
    }

    /**
     * connect helper
     * @param DestinationName
     * @param connectProperties
     * @return
     * @throws Exception
     */
    public static JCoDestination connect(String DestinationName, Properties connectProperties) throws Exception {
        // Pool settings for the destination
        if (ConnectionHelper.JCO_DESTINATION_POOL_CAPACITY != null) {
            // These settings are written into the caller's Properties object, and that same object
            // is what the provider stores for the destination.
            connectProperties.setProperty("jco.destination.pool_capacity", ConnectionHelper.JCO_DESTINATION_POOL_CAPACITY);
        }

        if (ConnectionHelper.JCO_DESTINATION_PEAK_LIMIT != null) {
            connectProperties.setProperty("jco.destination.peak_limit", ConnectionHelper.JCO_DESTINATION_PEAK_LIMIT);
        }

        // Keeps the base name so each retry name is built from it and not from the previous retry
        // name.
        String originalName = DestinationName;
        JCoDestination destination = null;
        int retries = ConnectionHelper.JCO_RETRIES;
        int retry = 1;
        // Example with JCO_RETRIES 3: the attempts use 'DEST', then 'DEST-1', then 'DEST-2',
        // sleeping between failures, and the exception from the third attempt is rethrown. A
        // success breaks out with the destination found under the name last tried.
        while (retry <= retries) {
            try {
                Tracer.warn("Trying to add destination name: " + DestinationName);
                Tracer.warn("Retry #" + retry);
                // The properties must be in the provider before the lookup, since
                // JCoDestinationManager gets a destination's settings from the registered provider
                // by name.
                ConnectionHelper._provider.addDestination(DestinationName, connectProperties);
                destination = JCoDestinationManager.getDestination(DestinationName);
                Tracer.debug("Destination '" + DestinationName + "'. Pool capacity = " + destination.getPoolCapacity()
                        + " peak_limit = " + destination.getPeakLimit() + " session_timeout = "
                        + destination.getExpirationTime());
                break;
            } catch (Exception e) {
                Tracer.error("Caught exception: " + e.getLocalizedMessage());
                // On the last attempt the caught exception is rethrown instead of sleeping again.
                if (retry == retries) {
                    Tracer.error("Maxed out retries - JCo get destination exception is thrown.");
                    throw e;
                }
                // The next attempt registers a new key in the provider; entries under earlier
                // names stay in its map.
                DestinationName = originalName + "-" + String.valueOf(retry);
                Tracer.error("Set new destination name: " + DestinationName);
                Tracer.error("Sleeping for <" + ConnectionHelper.JCO_RETRY_INTERVAL * ConnectionHelper.SECOND_MILS
                        + "> mili secs.");

                Thread.sleep(ConnectionHelper.JCO_RETRY_INTERVAL * ConnectionHelper.SECOND_MILS);
            }
            retry++;
        }
        return destination;

    }

    /**
     * login helper
     * @param destination
     * @param _interface
     * @param version
     * @throws Exception
     */
    public static void login(JCoDestination destination, String _interface, String version, boolean session) throws Exception {
        // Fetches BAPI_XMI_LOGON from the destination's repository on every call, then delegates.
        JCoFunction function = destination.getRepository().getFunction("BAPI_XMI_LOGON");
        login(destination, function, _interface, version, session);
    }

    /**
     * login helper
     * @param destination
     * @param _interface
     * @param version
     * @throws Exception
     */
    public static void login(JCoDestination destination, JCoFunction function, String _interface, String version,
            boolean session) throws Exception {
        // Passes empty order and run numbers to the full overload.
        login(destination, function, _interface, version, session, "", "");
    }

    /**
     * login helper
     * @param destination
     * @param _interface
     * @param version
     * @throws Exception
     */
    public static void login(JCoDestination destination, JCoFunction function, String _interface, String version,
            boolean session, String orderno, String runno) throws Exception {
        // With session true a JCo context is begun, so the logon and later calls on this
        // destination share one stateful connection; logout with session true ends it.
        if (session) {
            // begin a new context
            Tracer.info("Start context for " + destination.getDestinationID());
            JCoContext.begin(destination);
        }

        // Fixed vendor and product identifiers are sent together with the caller's interface and
        // version.
        function.getImportParameterList().setValue("EXTCOMPANY", "BMC Software");

        function.getImportParameterList().setValue("EXTPRODUCT", "Control-M");
        function.getImportParameterList().setValue("INTERFACE", _interface);
        function.getImportParameterList().setValue("VERSION", version);

        BAPIHelper.callBAPI(destination, function, orderno, runno);
        // An empty or null SESSIONID is only logged as a warning; the method still returns
        // normally.
        String sessionID = function.getExportParameterList().getString("SESSIONID");
        if (sessionID != null && sessionID.length() > 0) {
            Tracer.info(_interface + " logged in with session ID: " + sessionID);
        } else {
            Tracer.warn("Logged in was not completed properly, session is missing");
        }
    }

    /**Set Audit Level
     *
     * @param destination
     * @param function
     * @param aduitLevel
     * @throws Exception
     */
    public static void auditLevel(JCoDestination destination, JCoFunction function, String aduitLevel) throws Exception {

        // Sets AUDITLEVEL on a function the caller has already fetched and calls it through
        // BAPIHelper; the function itself is not checked here.
        function.getImportParameterList().setValue("AUDITLEVEL", aduitLevel);

        BAPIHelper.callBAPI(destination, function);

    }

    /**
     * logout helper 
     * @param destination
     * @param _interface
     * @throws Exception
     */
    public static void logout(JCoDestination destination, String _interface, boolean session) throws Exception {
        // Fetches BAPI_XMI_LOGOFF on each call. The logoff runs before the context is ended, so if
        // the call throws, the context is not ended here.
        JCoFunction function = destination.getRepository().getFunction("BAPI_XMI_LOGOFF");
        function.getImportParameterList().setValue("INTERFACE", _interface);
        BAPIHelper.callBAPI(destination, function);
        if (session) {
            // end the context
            try {
                Tracer.info("End context for " + destination.getDestinationID());
                // A failure to end the context is logged as a warning and not rethrown.
                JCoContext.end(destination);
            } catch (Exception ex) {
                Tracer.warn("End transaction step was not completed properly: " + ex.getMessage());
            }
        }
    }

    /**
     * logout helper 
     * @param destination
     * @param _interface
     * @throws Exception
     */
    public static void logout(JCoDestination destination, JCoFunction function, String _interface, boolean session)
            throws Exception {
        // Same steps as the other overload, but uses a function object the caller supplies.
        function.getImportParameterList().setValue("INTERFACE", _interface);
        BAPIHelper.callBAPI(destination, function);
        if (session) {
            // end the context
            try {
                Tracer.info("End context for " + destination.getDestinationID());
                JCoContext.end(destination);
            } catch (Exception ex) {
                Tracer.warn("End transaction step was not completed properly: " + ex.getMessage());
            }
        }
    }

    /**
     * create connection helper
     * @param name
     * @param properties
     * @return
     * @throws Exception
     */
    public static JCoDestination createConnection(String name, Properties properties) throws Exception {
        // The properties are stored to '<name>.jcoDestination' in the working directory only when
        // that file is missing, so an existing file keeps its old contents and the passed
        // properties are not written.
        File destinationFile = new File(name + ".jcoDestination");
        if (!destinationFile.exists()) {
            try (FileOutputStream stream = new FileOutputStream(destinationFile, false)) {
                properties.store(stream, "!");
            }
        }
        JCoDestination destination = JCoDestinationManager.getDestination(name);
        Tracer.info("Ping to connection '" + destination.getDestinationName() + "'");
        // ping throws if the system cannot be reached, so a destination is returned only after a
        // successful round trip; the TID from createTID is used only in the log line.
        destination.ping();
        Tracer.info("Connected to '" + destination.getDestinationName() + "' [" + destination.createTID() + "]");
        return destination;
    }

    /**
     * remove connection helper
     * @param destination
     */
    public static void removeDestination(String destination) {
        // Drops the entry from the static provider's map, so StartUp must have registered that
        // provider.
        ConnectionHelper._provider.removeDestination(destination);
    }

}
