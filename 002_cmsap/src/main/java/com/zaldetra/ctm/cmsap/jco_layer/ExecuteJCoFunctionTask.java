/*
 * Command that runs the JCo function held in the command context over a connection borrowed from
 * the account. When the request header marks an XAL call, TreeMonitor supplies a version and the
 * call runs between an XMI logon and logoff; otherwise it runs directly. The same function object
 * is returned after the call.
 */
package com.zaldetra.ctm.cmsap.jco_layer;

import com.zaldetra.ctm.cmsap.domain.account.LiveConnection;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.tree_monitor.TreeMonitor;
import com.zaldetra.ctm.cmsap.util.Tracer;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;

import java.util.Map;

/**
 * 
 * Execute JCo Function Task; executes jco function
 *
 */
public class ExecuteJCoFunctionTask extends BaseCMCommand {

    /**
     * Uses the context parameter during constructor
     * @param context
     */
    public ExecuteJCoFunctionTask(Map<BaseCMCommand.RequestServices, Object> context) {
        super(context);
    }

    /**
     * Action: execute JCo function
     */
    @Override
    public JCoFunction call() throws Exception {
        JCoFunction function = getJCoFunction();

        Tracer.info("Execute function '" + function.getName() + "' with account '" + getAccountWrapper().getName() + "'");

        // null means no XAL logon is needed; any other value is the version sent with the logon.
        String version = TreeMonitor.isXALBAPI(getPropertiesFromHeader());

        LiveConnection liveConnection = null;

        JCoDestination destination = null;

        try {
            liveConnection = getAccountWrapper().connect();

            destination = liveConnection.getDestination();

            if (version != null) {
                // session is false, so no JCo context is begun, and the matching logout also
                // passes false.
                ConnectionHelper.login(destination, TreeMonitor.XAL_INTERFACE, version, false);
            }

            BAPIHelper.callBAPI(destination, function);
        }

        finally {
            // Logoff and disconnect sit in finally, so the XAL session is closed and the
            // connection handed back even when the call throws.
            if (version != null) {
                ConnectionHelper.logout(destination, TreeMonitor.XAL_INTERFACE, false);
            }

            getAccountWrapper().disconnect(liveConnection);
            liveConnection = null;
        }

        return function;
    }

    /**
     * @return string - display the function name 
     */
    @Override
    public String toString() {
        // Reads the function from the context each time the description is built.
        JCoFunction function = getJCoFunction();
        return "Execute function " + function.getName();
    }
}
