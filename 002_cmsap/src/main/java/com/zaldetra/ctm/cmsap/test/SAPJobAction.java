/*
 * Base class for the SAP test tool's actions, which connect to an SAP system and time the remote
 * calls they make. A subclass implements execute, usually as login, its own work, then logout, as
 * TestConnectionAction does. login starts the connection helper and puts the Spring encryption
 * manager on CcpBase. It then resolves the account from the command's connection profile,
 * connects, and performs a timed XMI logon. Each timed call is stored as a name with a (start,
 * end) pair in abapProgramTimings, and printApiStartEnd reports these entries either as a console
 * table or as tracer lines.
 */
package com.zaldetra.ctm.cmsap.test;

import com.zaldetra.ctm.cmsap.InitActions;
import com.zaldetra.ctm.cmsap.domain.account.AccountManager;
import com.zaldetra.ctm.cmsap.domain.account.LiveConnection;
import com.zaldetra.ctm.cmsap.domain.account.ccp.CcpBase;
import com.zaldetra.ctm.cmsap.domain.account.wrapper.AccountWrapper;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.tree_monitor.TreeMonitor;
import com.zaldetra.ctm.cmsap.encryption.EncryptionManager;
import com.zaldetra.ctm.cmsap.jco_layer.ConnectionHelper;
import com.zaldetra.ctm.cmsap.util.Tracer;
import com.sap.conn.jco.JCoDestination;

import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class SAPJobAction {
    /**
     * Maps one-letter SAP job status codes, which are the constant names, to readable text
     * returned by getValue.
     */
    public enum Sap_job_status {
        S("RELEASED"),
        R("ACTIVE"),
        Y("READY"),
        P("SCHEDULED"),
        A("ABORTED"),
        F("FINISHED"),
        T("TIMEOUT");
        private final String value;

        Sap_job_status(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * Null until login gets a destination from the live connection.
     */
    private JCoDestination _jcoDestination;
    private final SapcmbeCommand _sapcmbeCommand;
    private AccountWrapper _wrapper;
    /**
     * Null until connect succeeds; logout disconnects only when it is set.
     */
    private LiveConnection _liveConnection;

    /**
     * Overwritten by each timed call; after login the two values bracket only the logon call, not
     * the connect.
     */
    protected long actionStartTime;
    protected long actionEndTime;
    /**
     * Entries pair an API name with (start, end) epoch milliseconds in call order; subclasses may
     * append their own calls.
     */
    protected List<AbstractMap.SimpleEntry<String, AbstractMap.SimpleEntry<Long, Long>>> abapProgramTimings = new ArrayList<>();
    /**
     * Gives a fixed 23-character timestamp for four-digit years, in the JVM's default time zone.
     */
    protected SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public SAPJobAction(SapcmbeCommand command) {
        this._sapcmbeCommand = command;
    }

    public void login() throws Exception {
        try {
            // Paired with the ShutDown call in logout.
            ConnectionHelper.StartUp(true);
            EncryptionManager em = (EncryptionManager) InitActions.getSpringAppContext()
                    .getBean("encryptionManager");
            // Static state on CcpBase, installed before the account lookup and connect that
            // follow.
            CcpBase.setEm(em);

            AccountManager acctManager = new AccountManager();
            this._wrapper = acctManager.getAccountWrapper(_sapcmbeCommand.getConnProfile());
            // Writes the account's SAP user back into the shared command so later steps can read
            // it.
            _sapcmbeCommand.setSapUserName(this._wrapper.getAccount().getSAPR3USER());
            this._liveConnection = this._wrapper.connect();
            this._jcoDestination = this._liveConnection.getDestination();
            actionStartTime = System.currentTimeMillis();
            ConnectionHelper.login(_jcoDestination, TreeMonitor.XAL_INTERFACE, TreeMonitor.XAL_INTERFACE_VERSION, false);
            actionEndTime = System.currentTimeMillis();
            abapProgramTimings.add(new AbstractMap.SimpleEntry<>("BAPI_XMI_LOGON", new AbstractMap.SimpleEntry<>(actionStartTime, actionEndTime)));

            System.out.println("\nOUTPUT:-------" + "\n\n" + "Logged in with account: " + this._wrapper.getAccount().getAccountName());
        } catch (Exception e) {
            // Disconnects any live connection and shuts the helper down before rethrowing the same
            // exception, so no connection stays open after a failed login.
            logout();
            throw e;
        }
    }

    /**
     * Disconnect errors are printed and traced but not thrown, and ShutDown runs even when no
     * connection was made.
     */
    public void logout() {
        try {
            if (this._liveConnection != null) {
                this._wrapper.disconnect(this._liveConnection);
            }
        } catch (Exception e) {
            System.out.println("Error during logout: " + e.getMessage());
            Tracer.error("Error during logout: " + e.getMessage());
        }
        ConnectionHelper.ShutDown();
    }

    /**
     * @return the JCO ERP connection destination.
     */
    public JCoDestination getJcoDestination() {
        return _jcoDestination;
    }

    /**
     * Package-private; SAPtest calls it on the action returned by SapcmbeCommand.getSapAction.
     */
    abstract void execute() throws Exception;

    /**
     * Column widths start at the header widths and grow to the longest value in each column; e.g.
     * "BAPI_XMI_LOGON" widens API Name from 8 to 14, timestamps need 23, and a 120 ms duration
     * stays within the 13 of its header.
     */
    public void printApiStartEnd(boolean isTraceEnabled) {
        int apiNameLength = "API Name".length();
        int startTimeLength = "Start Time".length();
        int endTimeLength = "End Time".length();
        int durationLength = "Duration (ms)".length();

        for (AbstractMap.SimpleEntry<String, AbstractMap.SimpleEntry<Long, Long>> timing : abapProgramTimings) {
            String apiName = timing.getKey();
            long startTime = timing.getValue().getKey();
            long endTime = timing.getValue().getValue();

            apiNameLength = Math.max(apiNameLength, apiName.length());
            startTimeLength = Math.max(startTimeLength, sdf.format(new Date(startTime)).length());
            endTimeLength = Math.max(endTimeLength, sdf.format(new Date(endTime)).length());
            durationLength = Math.max(durationLength, String.valueOf(endTime - startTime).length());
        }

        // API name is left-aligned; the time and duration columns are right-aligned.
        String format = "| %-" + apiNameLength + "s | %" + startTimeLength +
                "s | %" + endTimeLength + "s | %" + durationLength + "s |\n";

        // In trace mode the header and separator are skipped and each entry goes to the tracer
        // instead of stdout.
        if (!isTraceEnabled) {
            System.out.printf(format, "API Name", "Start Time", "End Time", "Duration (ms)");
            // 13 covers the separator text in the format: "| " (2), three " | " (9) and " |" (2).
            int totalLength = apiNameLength + startTimeLength + endTimeLength + durationLength + 13;
            // A new char array holds NUL characters, so replacing them yields totalLength dashes.
            String separator = new String(new char[totalLength]).replace('\0', '-');
            System.out.println(separator);
        }

        for (AbstractMap.SimpleEntry<String, AbstractMap.SimpleEntry<Long, Long>> timing : abapProgramTimings) {
            String apiName = timing.getKey();
            long startTime = timing.getValue().getKey();
            long endTime = timing.getValue().getValue();
            String startTimeFormatted = sdf.format(new Date(startTime));
            String endTimeFormatted = sdf.format(new Date(endTime));
            long durationMs = endTime - startTime;

            if (isTraceEnabled) {
                Tracer.info(apiName + " start time: " + startTimeFormatted + ", end time: " + endTimeFormatted + ", duration (ms): " + durationMs);
            } else {
                System.out.printf(format, apiName, startTimeFormatted, endTimeFormatted, durationMs);
            }
        }
    }

    public SapcmbeCommand getSapcmbeCommand() {
        return _sapcmbeCommand;
    }
}
