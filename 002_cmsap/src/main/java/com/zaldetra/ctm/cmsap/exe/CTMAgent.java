package com.zaldetra.ctm.cmsap.exe;

import com.zaldetra.ctm.cmsap.util.RunProcess;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Agent class
 */
public class CTMAgent {

    /**
     * This path is relative to the exe folder, not to the working directory.
     */
    public static String PROCLOG_FOLDER_FROM_EXE = "../../proclog";

    private static final String UNIX_SAP_CONFIG_FILE = "SAP.dat";
    private static final String UNIX_AGENT_CONFIG_FILE = "CONFIG.dat";
    private static final String AGENT_GC_SAP_LOCALE_FILE = "GC_SAP_LOCALE.dat";

    // Keys
    public static final String SAP_TRACE_KEY = "TRACE";
    public static final String AGENT_ACCOUNTS_FILE = "sapacc.dat";
    private static final String AGENT_PORT = "ATCMNDATA";
    private static final String SERVER_NAME = "CTMSHOST";
    private static final String SERVER_PORT = "AGCMNDATA";
    private static final String SAP_AUDIT_LEVEL = "AUDITLEVEL";
    public static final String AGENT_DEBUG_LEVEL = "DBGLVL";
    private static final String SAP_LOAD_BALANCING = "LOAD_BALANCING";
    private static final String AGENT_I18N = "I18N";
    private static final String AGENT_I18N_CJK = "CJK";
    private static final String AGENT_LOGICAL_NAME = "LOGICAL_AGENT_NAME";
    private static final String AGENT_VERSION = "CODE_VERSION";
    public static final String AG_UTILS_TOKEN = "<AG_UTILS_TOKEN>";
    public static final String AG_UTILS_TOKEN_KEY = "-TOKEN";

    /**
     * These are the values whichOS returns.
     */
    public static final int OS_WINDOWS = 0;
    public static final int OS_UNIX = 1;

    public static boolean isAgentSaaS  = false;

    /**
     * Get trace flag
     *
     * @return trace flag
     */
    public static String getTraceFlag(){
        return getConfigParameter(SAP_TRACE_KEY, false);
    }


    /**
     * Get audit level
     *
     * @return audit level
     */
    public static String getAuditLevel(){
        return getConfigParameter(SAP_AUDIT_LEVEL, false);
    }

    /**
     * get trace level
     * @return log level
     */
    public static String getDebugLevel(){
        return getConfigParameter(AGENT_DEBUG_LEVEL, true);
    }

    public static String getLoadBalancing(){
        return getConfigParameter(SAP_LOAD_BALANCING,false);
    }

    public static String getAgentVersion() {
        return getConfigParameter(AGENT_VERSION,true);
    }

    public static boolean isI18nDefined() {
        // Only the exact value "CJK" counts. A missing key or file reads as null and gives false.
        return AGENT_I18N_CJK.equals(getConfigParameter(AGENT_I18N,true));
    }

    /**
     * get accounts file
     *
     * @return accounts file path
     */
    public static String getAccountFile() throws Exception{
        return getPathFromAgentData(AGENT_ACCOUNTS_FILE);
    }

    /**
     * get agent port
     *
     * @return agent port
     */
    public static String getAgentPort() throws Exception{
        return getConfigParameter(AGENT_PORT,true);
    }

    public static String getServerName() throws Exception {
        return getConfigParameter(SERVER_NAME, true);
    }

    public static String getServerPort() throws Exception{
        return getConfigParameter(SERVER_PORT,true);
    }

    public static String getAgentLogicalName() throws Exception {
        return getConfigParameter(AGENT_LOGICAL_NAME,true);
    }

    /**
     * Returns null when I18N is not CJK or the file cannot be read. Each value is cut at its first
     * comma, so "abc,def" becomes "abc". A value with no comma makes substring throw, and then the
     * whole load returns null.
     */
    public static Properties loadCodePage() {
        if (!isI18nDefined())
            return null;
        Tracer.debug("Code page loading");
        Properties codepages = new Properties();
        String path = getPathFromAgentData(AGENT_GC_SAP_LOCALE_FILE);
        try
        {
            codepages.load(new FileInputStream(path));
            // setValue during iteration does not change the map's structure, so it is allowed
            // here.
            for (Map.Entry<Object, Object> entry : codepages.entrySet()) {
                String line = (String) entry.getValue();
                entry.setValue(line.substring(0,line.indexOf(",")));
                Tracer.debug("Code page " + entry.getKey() + ":" + entry.getValue());
            }
        }
        catch (Exception ex)
        {
            Tracer.warn("Failed to get code pages from file:" + path);
            return null;
        }
        return codepages;
    }

    /**
     * get parameter from config file.
     * @param parameter the parameter name
     * @param fromAgent true to read the agent config file, false to read the SAP config file
     * @return parameter value
     */
    public static String getConfigParameter(String parameter, boolean fromAgent){
        // Both files sit in the agent data folder and are reread on every call. A missing file or
        // key makes new String(null) throw, which is caught, so the result is null with a warning.
        String path = null;
        try {
            Properties configFile = new Properties();
            if (fromAgent)
                path = getPathFromAgentData(UNIX_AGENT_CONFIG_FILE);
            else
                path = getPathFromAgentData(UNIX_SAP_CONFIG_FILE);
            try (FileInputStream in = new FileInputStream(path)) {
                configFile.load(in);
            }
            String value = new String(configFile.getProperty(parameter));
            Tracer.debug("Read from file: " + path + "\\" + parameter + "=" + value);
            return value;
        }catch (Exception ex) {
            //if we have failed to load a parameter, it might be ok - we will return null
            Tracer.warn("parameter '" + parameter + "' is not set in file:" + path);
            return null;
        }
    }

    public static String getAgentHomeFullPath() {
        // This is two levels above the working directory: "/opt/ag/cm/sap" gives "/opt/ag".
        String absolutePath = getCurrentFolder().getParentFile().getParentFile().getAbsolutePath();
        Tracer.info("AgentHomeFullPath " + absolutePath);
        return absolutePath;
    }

    public static String getCmHomePath() {
        String cmPath = System.getProperty("cm.home");
        Tracer.info("Cm home Path " + cmPath);
        return cmPath;
    }


    /**
     * Calculate path of a file in the 'data' folder two levels above the current folder.
     * @param file - file name to merge with the agent's data folder.
     * @return The exact path for the file.
     */
    public static String getPathFromAgentData(String file) {
        // For example, a working directory of "/opt/ag/cm/sap" with "CONFIG.dat" gives
        // "/opt/ag/data/CONFIG.dat".
        return getCurrentFolder().getParentFile().getParentFile().getAbsolutePath() + File.separator + "data"
                + File.separator + file;
    }

    /**
     * Calculate path of a file in the 'data' folder under the current folder.
     * @param file file name to merge with the SAP data folder.
     * @return The exact path for the file.
     */
    public static String getPathFromSAPData(String file) {
        return getCurrentFolder().getAbsolutePath() + File.separator + "data"
                + File.separator + file;
    }

    /**
     * Retrieves agent name by extracting current directory
     *
     * @return agent name
     */
    public static String getAgentNameFromEXEFolder() {
        // With "/opt/ag/cm/sap" this gives "ag".
        return getCurrentFolder().getParentFile().getParentFile().getName();
    }

    /**
     * @return current folder where the container runs.
     */
    private static File getCurrentFolder()
    {
        // "." resolves to "<cwd>/.", and its parent is the working directory itself.
        return new File(".").getAbsoluteFile().getParentFile();
    }

    /**
     * We are using this method for validating the container runs under 'sap' folder.
     * A proper path consists a sap folder and an exe folder.
     */
    public static void AssertCurrentFolderForSAP()
    {
        // The folder name is compared ignoring case. On failure the whole JVM exits with status 1.
        if (!"sap".equalsIgnoreCase(getCurrentFolder().getName()) || !new File(getCurrentFolder() + File.separator + "exe").exists())
        {
            System.out.println("Container must run under 'SAP' folder, that includes 'exe' folder");
            System.exit(1);
        }
    }

    /**
     * Return whether the OS is windows or unix
     *
     * @return windows or unix
     */
    public static int whichOS(){
        String os = System.getProperty("os.name");
        // Any os.name containing "windows" in any case counts as Windows. Everything else is
        // treated as Unix.
        if (os.toLowerCase().indexOf("windows")>-1){
            return CTMAgent.OS_WINDOWS;
        }
        return CTMAgent.OS_UNIX;
    }



    /**
     * exec ctmagenv saas commandline from CTMAgent, is it ran in SaaS
     * @return true if the agent is in SaaS
     */
    public static boolean getIsAgentSaaS()
    {
        Tracer.info("getIsAgentSaaS");
        // This is true on the first line reading "SaaS: on", ignoring case. If the util fails, the
        // output stays empty and the result is false.
        String UTIL_NAME = "ctmagenv";
        String UTIL_ARG = "saas";
        List<String> output = new ArrayList<String>();
        List<String> args = new ArrayList<String>(Arrays.asList(UTIL_ARG));
        execAgentUtil(UTIL_NAME,args,output);
        for (String line : output) {
            if (checkIsSaaSResult(line))
                return true;
        }
        return false;
    }

    /**
     * Execute an agent util, and collect its output
     *
     * @param utilName - the agent util name
     * @param args - the arguments
     * @param output - receives the lines of the util's standard output and error output
     */
    public static void execAgentUtil(String utilName, List<String> args, List<String> output) {
        Tracer.info("execAgentUtil");
        StringBuilder argSB = new StringBuilder();
        args.forEach((arg) -> argSB.append(" " + arg));
        String argString = argSB.toString();
        String cmd;
        if (RunProcess.isWindows){
            Tracer.info("On windows");
            // ".exe" is added to every name except the empty one and ctmagcpk. On Windows the path
            // is quoted and the agent instance is passed with -agent.
            if (!(utilName.equals("")) && !(utilName.equals("ctmagcpk"))) {
                utilName = utilName + ".exe";
            }
            String agentName = getAgentNameFromEXEFolder();
            Tracer.info("Agent instance is: " + agentName);
            cmd = "\"" + Paths.get(getAgentHomeFullPath(), "exe", utilName).toString() + "\" -agent " + agentName + argString;
        }else {
            cmd = Paths.get(getAgentHomeFullPath(), "exe", utilName).toString() + argString;
        }
        try {
            // The trace stops at -TOKEN, so the token and everything after it stay out of the log.
            if (cmd.contains(AG_UTILS_TOKEN_KEY)) {
                Tracer.info("executing: " + cmd.substring(0, cmd.indexOf(AG_UTILS_TOKEN_KEY)));
            } else {
                Tracer.info("executing: " + cmd);
            }
            Process p = Runtime.getRuntime().exec(cmd);
            String out = "";
            // The error stream is drained on its own thread while standard output is read, so a
            // util that writes much to it can't block. Standard output lines land in the output
            // list first, then the error lines.
            List<String> errorLines = new ArrayList<>();
            Thread errorThread = new Thread(() -> {
                try (BufferedReader errorReader = new BufferedReader(new InputStreamReader(p.getErrorStream()))) {
                    String line;
                    while ((line = errorReader.readLine()) != null) {
                        errorLines.add(line);
                    }
                } catch (IOException e) {
                    Tracer.info("Error reading error stream: " + e.getMessage());
                }
            });
            errorThread.start();
            Tracer.info("reading input stream ");
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            while ((out = in.readLine()) != null) {
                Tracer.info("out: " + out);
                output.add(out);
            }
            in.close();
            Tracer.info("reading error stream ");
            errorThread.join();
            for (String line : errorLines) {
                Tracer.info("out: " + line);
                output.add(line);
            }

        }catch (Exception e) {
            // Failures are only traced. The output list keeps whatever lines were read before the
            // failure.
            Tracer.info("Error exec command: " + e.getMessage());
        }
    }

    /**
     * getIsAgentSaaS helper method
     * @param line a line of the util output
     * @return true if the agent is a SaaS agent
     */
    private static boolean checkIsSaaSResult(String line) {
        Tracer.debug("checkIsSaaSResult");
        final String SAAS_LINE_INDICATOR = "SaaS:";
        Tracer.info("line: " + line);
        // The line is trimmed before the prefix test, and the value is the text after "SaaS:". A
        // bare "SaaS:" splits into one element, and the index error is caught as false.
        if(!line.isEmpty() && line.trim().startsWith(SAAS_LINE_INDICATOR)) {
            try {
                Tracer.info("Found SaaS result");
                String isSaaSResult = line.split(SAAS_LINE_INDICATOR)[1].trim();
                if(isSaaSResult.equalsIgnoreCase("on")){
                    Tracer.info("agent is SaaS");
                    return true;
                }
                return false;
            } catch(Exception e){
                return false;
            }
        } else {
            Tracer.info("no match");
            return false;
        }
    }
}
