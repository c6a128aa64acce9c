/*
 * Holds the tool's parsed command line and validates it. prepareAndValidateCommand reads
 * flag/value pairs, matching flags case-insensitively, and isValidCommand then checks the action.
 * For job execution it first fills defaults, and it requires the set of supplied options to equal
 * exactly the set allowed for that action. getSapAction turns the action into a SAPJobAction that
 * keeps a reference to this object. login later stores the SAP user name here.
 */
package com.zaldetra.ctm.cmsap.test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SapcmbeCommand {
    private String _connProfile;
    private String _jobName;
    private String _abapProgram;
    private String _sapUserName;
    private String _action;
    private String _jobCount;
    private String _variant;
    private boolean _help = false;
    /**
     * Raw text such as "10m" or "30s"; set to "10m" for job execution when absent.
     */
    private String _timeout;
    /**
     * Set by -enabletracer; chooses tracer output over the console table in printApiStartEnd.
     */
    private boolean _isTracerEnabled = false;

    public String getConnProfile() {
        return _connProfile;
    }

    public String getJobName() {
        return _jobName;
    }

    public String getAbapProgram() {
        return _abapProgram;
    }

    public String getAction() {
        return _action;
    }

    public String getJobCount() {
        return _jobCount;
    }

    public String getSapUserName() {
        return _sapUserName;
    }

    public void setSapUserName(String sapUserName) {
        this._sapUserName = sapUserName;
    }

    public String getVariant() {
        return _variant;
    }

    public boolean getHelp() {
        return _help;
    }

    /**
     * Needs a non-null _timeout, which isValidCommand ensures for job execution. The suffix is
     * checked case-insensitively and the rest is parsed: "10m" gives 10 * 60000 = 600000 and "30S"
     * gives 30000. A text with neither suffix, such as "90", is reset to "10m" and gives 600000; a
     * non-numeric prefix such as "xm" throws NumberFormatException.
     */
    public long getTimeoutMills() {
        if (_timeout.trim().toLowerCase().endsWith("m")) {
            int minutes = Integer.parseInt(_timeout.substring(0, _timeout.length() - 1));
            // The long literal makes the product long, so large minute counts do not overflow int.
            return minutes * 60L * 1000;
        }
        else if (_timeout.trim().toLowerCase().endsWith("s")) {
            int seconds = Integer.parseInt(_timeout.substring(0, _timeout.length() - 1));
            return seconds * 1000L;
        }
        _timeout = "10m";
        return 10 * 60 * 1000; // default timeout of 10 minutes
    }

    public String getTimeout() {
        return _timeout;
    }

    public boolean isTracerEnabled() {
        return _isTracerEnabled;
    }

    /**
     * Case-insensitive match; returns null for any other action string.
     */
    public SAPJobAction getSapAction() {
        if (_action.equalsIgnoreCase(CommandConstants.TEST_CONNECTION)) {
            return new TestConnectionAction(this);
        }
        else if (_action.equalsIgnoreCase(CommandConstants.TEST_JOB_EXECUTION)) {
            return new TestJobExecuteAction(this);
        }
        else if (_action.equalsIgnoreCase(CommandConstants.TEST_JOB_STATUS)) {
            return new TestJobStatusAction(this);
        }
        return null;
    }

    /**
     * Flag names are compared case-insensitively, so "-cp" matches "-CP".
     */
    public static class CommandConstants {
        public static final String TEST_CONNECTION = "test_connection";
        public static final String TEST_JOB_EXECUTION = "test_job_execution";
        public static final String TEST_JOB_STATUS = "test_job_status";
        public static final String TEST_JOB_ABORT = "test_job_abort";

        public static final String JOB_NAME = "-jobname";
        public static final String ABAP_PROGRAM = "-abapprogram";
        public static final String ACTION = "-action";
        public static final String CONNECTION_PROFILE = "-CP";
        public static final String JOB_COUNT = "-jobcount";
        public static final String VARIANTS = "-variant";
        public static final String HELP = "-h";
        public static final String TIMEOUT = "-timeout";
        public static final String ENABLE_TRACER = "-enabletracer";

        /**
         * Double-brace initialization creates an anonymous HashMap subclass; its key order is hash
         * order, not insertion order.
         */
        public static Map<String, String> COMMANDS = new HashMap<String, String>() {{
            put(CONNECTION_PROFILE, "Connection profile(CP or LCP) for test or job execution");
            put(ACTION, "action to perform e.g --> " + ACTION +
                    " " + TEST_CONNECTION + " or " + TEST_JOB_EXECUTION + " or " + TEST_JOB_STATUS);
            put(JOB_NAME, "SAP jobname to execute or get status from");
            put(ABAP_PROGRAM, "ABAP program name to be executed");
            put(VARIANTS, "variant for the ABAP program");

            put(JOB_COUNT, "job count for the SAP job.");
            put(HELP, "help command to print possible command combinations");
            put(TIMEOUT, "timeout in minutes/seconds for job execution -- e.g 10m for 10 minutes or 30s for 30 seconds");
            put(ENABLE_TRACER, "enable tracer for logging in log files");
        }};
    }

    /**
     * A value flag takes the next argument as its value even if that argument looks like a flag,
     * so "-CP -action" sets the profile to "-action". A blank value is consumed but leaves the
     * field null, and a repeated flag overwrites the earlier value. For example, "-action
     * test_connection -CP P1" yields the set {-CP, -action, -enabletracer}, which matches.
     */
    public boolean prepareAndValidateCommand(String[] args) {
        for (int i = 0; i < args.length; i++) {
            String arg = args[i].trim();
            if (!arg.isEmpty()) {
                // When a value flag is the last argument this test fails, control falls through to
                // the final else, and the argument is rejected as invalid.
                if (arg.equalsIgnoreCase(CommandConstants.CONNECTION_PROFILE) && i + 1 < args.length) {
                    String value = args[i + 1].trim();
                    if (!value.isEmpty()) {
                        this._connProfile = value;
                    }
                    // Skips the value token even when it was blank.
                    i++;
                } else if (arg.equalsIgnoreCase(CommandConstants.JOB_NAME) && i + 1 < args.length) {
                    String value = args[i + 1].trim();
                    if (!value.isEmpty()) {
                        this._jobName = value;
                    }
                    i++;
                } else if (arg.equalsIgnoreCase(CommandConstants.ABAP_PROGRAM) && i + 1 < args.length) {
                    String value = args[i + 1].trim();
                    if (!value.isEmpty()) {
                        this._abapProgram = value;
                    }
                    i++;
                } else if (arg.equalsIgnoreCase(CommandConstants.ACTION) && i + 1 < args.length) {
                    String value = args[i + 1].trim();
                    if (!value.isEmpty()) {
                        this._action = value;
                    }
                    i++;
                } else if (arg.equalsIgnoreCase(CommandConstants.VARIANTS) && i + 1 < args.length) {
                    String value = args[i + 1].trim();
                    if (!value.isEmpty()) {
                        this._variant = value;
                    }
                    i++;
                }

                else if (arg.equalsIgnoreCase(CommandConstants.JOB_COUNT) && i + 1 < args.length) {
                    String value = args[i + 1].trim();
                    if (!value.isEmpty()) {
                        this._jobCount = value;
                    }
                    i++;
                }

                else if (arg.equalsIgnoreCase(CommandConstants.TIMEOUT) && i + 1 < args.length) {
                    String value = args[i + 1].trim();
                    if (!value.isEmpty()) {
                        this._timeout = value;
                    }
                    i++;
                }
                else if (arg.equalsIgnoreCase(CommandConstants.HELP)) {
                    this._help = true;
                } 
                else if (arg.equalsIgnoreCase(CommandConstants.ENABLE_TRACER)) {
                    this._isTracerEnabled = true;
                }
                else {
                    // Stops at the first unknown token; later arguments are not examined.
                    System.out.println("Invalid argument: " + arg);
                    return false; // Invalid command
                }
            }
        }

        // A lone -h passes without an action. With other arguments, -h goes through normal
        // validation, where it is neither counted nor allowed.
        if (this._help && args.length == 1) {
            return true;
        }

        return isValidCommand();
    }

    private boolean isValidCommand() {
        // Reached with a null action when only flags such as -enabletracer were given.
        if (_action == null || _action.isEmpty()) {
            System.out.println("Invalid command");
            return false;
        }

        // One allowed set is added per action, but the loop below accepts a match with any set in
        // the list.
        List<Set<String>> validCommandSets = new ArrayList<>();

        if (_action.equalsIgnoreCase(CommandConstants.TEST_JOB_EXECUTION)) {
            validCommandSets.add(new HashSet<>(Arrays.asList(
                    CommandConstants.CONNECTION_PROFILE, CommandConstants.ACTION,
                    CommandConstants.ABAP_PROGRAM, CommandConstants.JOB_NAME, CommandConstants.VARIANTS,
                    CommandConstants.TIMEOUT, CommandConstants.ENABLE_TRACER)));
            // Defaults are filled before the entered set is computed, so program, job name,
            // variant (even as "") and timeout always count as supplied. Job execution therefore
            // needs only -CP and -action. Adding -jobcount makes the sets differ and rejects the
            // command.
            if (_abapProgram == null || _abapProgram.isEmpty()) {
                _abapProgram = "SHOWCOLO";
            }
            if (_jobName == null || _jobName.isEmpty()) {
                _jobName = "SAPTEST_JOB";
            }
            if (_variant == null || _variant.isEmpty()) {
                _variant = "";
            }
            if (_timeout == null || _timeout.isEmpty()) {
                _timeout = "10m"; // default timeout of 10 minutes
            }

        } else if (_action.equalsIgnoreCase(CommandConstants.TEST_CONNECTION)) {
            // Only -CP and -action may be given; any other flag, such as -jobname, makes the sets
            // unequal.
            validCommandSets.add(new HashSet<>(Arrays.asList(
                    CommandConstants.CONNECTION_PROFILE, CommandConstants.ACTION, CommandConstants.ENABLE_TRACER)));
        } else if (_action.equalsIgnoreCase(CommandConstants.TEST_JOB_STATUS)) {
            // No defaults are filled here, so -CP, -action, -jobname and -jobcount must all be
            // supplied.
            validCommandSets.add(new HashSet<>(Arrays
                    .asList(CommandConstants.CONNECTION_PROFILE, CommandConstants.ACTION, CommandConstants.JOB_NAME,
                            CommandConstants.JOB_COUNT, CommandConstants.ENABLE_TRACER)));
        } 
        else {
            System.out.println("Invalid action for command: " + _action);
            return false; // Invalid action
        }

        // Exact set equality, not a subset test, so missing and extra options both fail.
        Set<String> enteredCommands = getEnteredCommands();
        for (Set<String> validSet : validCommandSets) {
            if (enteredCommands.equals(validSet)) {
                return true;
            }
        }

        System.out.println("Invalid command combination: " + enteredCommands);
        return false;
    }

    /**
     * An option counts as entered when its field is non-null. -enabletracer is always added
     * whether or not it was given, so it never causes a mismatch. -h is never added.
     */
    private Set<String> getEnteredCommands() {
        Set<String> enteredCommands = new HashSet<>();
        if (_connProfile != null)
            enteredCommands.add(CommandConstants.CONNECTION_PROFILE);
        if (_action != null)
            enteredCommands.add(CommandConstants.ACTION);
        if (_abapProgram != null)
            enteredCommands.add(CommandConstants.ABAP_PROGRAM);
        if (_jobName != null)
            enteredCommands.add(CommandConstants.JOB_NAME);
        if (_variant != null)
            enteredCommands.add(CommandConstants.VARIANTS);
        if (_jobCount != null)
            enteredCommands.add(CommandConstants.JOB_COUNT);
        enteredCommands.add(CommandConstants.ENABLE_TRACER);
        if (_timeout != null)
            enteredCommands.add(CommandConstants.TIMEOUT);
        return enteredCommands;
    }

    /**
     * The usage text writes some names in mixed case ("-jobName", "-jobCount",
     * "test_Job_execution"); these are accepted because flags and actions are matched
     * case-insensitively.
     */
    public void printHelp() {
        System.out.println(
                "\nThis tool helps to test SAP connection, execute SAP job and check SAP job status from command line.\n"
                        +
                        "Following are the possible commands and their description:\n");

        // Flags are listed in HashMap key order, which is not the order they were put.
        for (String name : CommandConstants.COMMANDS.keySet()) {
            String value = CommandConstants.COMMANDS.get(name);
            System.out.println(name + "=" + value);
        }
        System.out.println("\n\n" +
                "Possible command combinations:\n" +
                CommandConstants.ACTION + " " + CommandConstants.TEST_CONNECTION + " "
                + CommandConstants.CONNECTION_PROFILE + " <connection profile LP/CCP> [" + CommandConstants.ENABLE_TRACER
                + " - if not given default is false]\n" +
                CommandConstants.ACTION + " " + "test_Job_execution" + " "
                + CommandConstants.CONNECTION_PROFILE + " <connection profile LP/CCP> [" + CommandConstants.ABAP_PROGRAM
                + " <abap program for adding step to job.default SHOWCOLO>] [" + "-jobName"
                + " <sap job name. default:SAPTEST_JOB>] [" + CommandConstants.VARIANTS
                + " <variant name for abap program>] ["
                + CommandConstants.TIMEOUT + " <timeout for job in minutes or seconds>. default 10mins e.g. "
                + CommandConstants.TIMEOUT + " 10m OR " + CommandConstants.TIMEOUT + " 30s ] ["
                + CommandConstants.ENABLE_TRACER + " - if not given default is false]>\n" +
                CommandConstants.ACTION + " " + "test_job_Status" + " " + CommandConstants.CONNECTION_PROFILE
                + " <connection profile LP/CCP> " + "-jobName" + " <sap job name> "
                + "-jobCount" + " <job count> [" + CommandConstants.ENABLE_TRACER
                + " - if not given default is false]\n"
                + CommandConstants.HELP + " : to print help" +
                "\n\n");

    }

}
