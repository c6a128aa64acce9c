/*
 * Command that fetches the metadata of a named JCo function over a connection borrowed from the
 * account. When the request is an XAL one, the lookup is wrapped in an XMI logon and logoff. The
 * returned function has only been looked up, not executed.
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
 * Get JCo Function Task
 */
public class GetJCoFunctionTask extends BaseCMCommand {

    /**
     * Name of the function to look up; set at construction and also shown by toString.
     */
    protected String _name;

    /**
     * Uses the context parameter during constructor
     * @param context
     */
    public GetJCoFunctionTask(Map<BaseCMCommand.RequestServices, Object> context, String name) {
        super(context);
        _name = name;
    }

    /**
     * Action: get JCo function
     */
    @Override
    public JCoFunction call() throws Exception {
        Tracer.info("Get function '" + this._name + "' info, with account '" + this.getAccountWrapper().getName() + "'");

        JCoFunction function = null;

        // A non-null version selects the XAL path; null skips both logon and logoff.
        String version = TreeMonitor.isXALBAPI(getPropertiesFromHeader());

        LiveConnection liveConnection = null;

        JCoDestination destination = null;

        try {
            liveConnection = getAccountWrapper().connect();

            destination = liveConnection.getDestination();

            if (version != null) {
                ConnectionHelper.login(destination, TreeMonitor.XAL_INTERFACE, version, false);
            }

            // Only the repository lookup happens here; the function is not called.
            function = BAPIHelper.getFunction(destination, this._name);
        }

        finally {
            // Runs in finally, so the logoff and the return of the connection happen whether or
            // not the lookup succeeds.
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
        return "Get function " + this._name;
    }
}
