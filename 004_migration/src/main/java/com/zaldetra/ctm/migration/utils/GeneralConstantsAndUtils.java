/*
 * Holds the paths, command-line flag names, accepted values and status strings shared by the
 * migration tool, plus two helpers: one prints usage text and one turns the raw argument array
 * into a flag-to-value map. Most paths derive from CM_HOME, which is read from the cm.home system
 * property when the class loads, so that property has to be set before first use. The temp-folder
 * paths and the log-file hint are also fixed once, at class load.
 */
package com.zaldetra.ctm.migration.utils;

import com.zaldetra.ctm.migration.data.ParamsPerPluginType;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.text.StringSubstitutor;

public class GeneralConstantsAndUtils {

    public static final String MFT_ACCOUNTS_FILE = "accounts.xml";
    public static final String AI_ACCOUNTS_FILE = "cm_accounts.xml";
    /**
     * StringSubstitutor leaves an unresolved ${cm.home} as literal text, so without the property
     * every path below starts with that placeholder.
     */
    public static final String CM_HOME = StringSubstitutor.replaceSystemProperties("${cm.home}");
    public static final String MFT_DATA_PATH = CM_HOME + File.separator+ "AFT"  + File.separator + "data";
    public static final String MFT_ACCOUNTS_XML_FILE_PATH = MFT_DATA_PATH +File.separator+ MFT_ACCOUNTS_FILE;
    public static final String AFT_LOCAL_KEY_FILE_PATH = MFT_DATA_PATH + File.separator +"Keys"+File.separator;
    /**
     * Steps one directory up from CM_HOME with a literal "..", unlike the other paths, which are
     * built inside it.
     */
    public static final String GENERAL_LOCAL_KEY_FILE_PATH =  CM_HOME  + File.separator+".."+File.separator+"data"+File.separator+"keys"+File.separator ;
    public static final String LOCAL_KEY = "local.key";
    public static final String GENERAL_LOCAL_KEY = GENERAL_LOCAL_KEY_FILE_PATH + LOCAL_KEY;
    public static final String DB_DATA_PATH = CM_HOME + File.separator + "DB" + File.separator + "data";
    public static final String DB_ACCOUNTS_XML_FILE_PATH = DB_DATA_PATH + File.separator + "CTMDB_accounts.xml";
    public static final String DB_LOCAL_KEY = DB_DATA_PATH + File.separator + "Keys" + File.separator + LOCAL_KEY;
    /**
     * The stamp uses yyyyMMdd_HHmmss (eight digits, an underscore, six digits) and is appended
     * straight after "tempPath" with no separator. Each of the three temp paths calls now() on its
     * own, so if class loading crosses a second boundary their stamps can differ by one second.
     */
    public static final String DB_UPDATED_PASSWORD_ACCOUNTS_FILE_PATH = DB_DATA_PATH + File.separator + "tempPath" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss")) + File.separator;
    public static final String MFT_UPDATED_PASSWORD_ACCOUNTS_FILE_PATH =  MFT_DATA_PATH + File.separator+"tempPath"+LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"))+File.separator;
    public static final String AI_DATA_PATH = CM_HOME + File.separator+ "AI" + File.separator +"data";
    public static final String AI_ACCOUNTS_XML_FILE_PATH = AI_DATA_PATH + File.separator + AI_ACCOUNTS_FILE;
    public static final String AI_UPDATED_PASSWORD_ACCOUNTS_FILE_PATH =  AI_DATA_PATH + File.separator+"tempPath"+LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"))+File.separator;
    public static final String AI_PASSWORD_FIELDS_FILE_NAME = "AIPasswordFields.json";
    /**
     * Lives inside the AI temp folder, so it shares that folder's load-time stamp.
     */
    public static final String AI_PASSWORD_FIELDS_FILE = AI_UPDATED_PASSWORD_ACCOUNTS_FILE_PATH + AI_PASSWORD_FIELDS_FILE_NAME;
    public static final String EMPTY_STRING = "";
    public static final String EMPTY_PASSWD = "<EMPTY_PASSWORD_PLACEHOLDER>";
    public static final String LOGICAL_AGENT_NAME = "LOGICAL_AGENT_NAME";
    public static final String DESTINATION_PATH_FOR_EXTRACTED_FILES = CM_HOME+ File.separator+"MigrationUtil" +File.separator;
    public static final String AI_JOBS_DEFINITION_FILES_PATH = CM_HOME + File.separator+ "AI" +File.separator+"apps-repo"+File.separator;
    public static final String AI_JOBS_TYPES_FILE  = "deployed_job_types.dat";
    /**
     * Prepended to an AI application type to form the type sent in upload requests; for a type Foo
     * it yields ApplicationIntegrator:Foo.
     */
    public static final String AI_PREFIX  = "ApplicationIntegrator:";
    public static final String AI_JOBS_DEFINITION_FILES_PATH_BEFORE_VER21_0 = CM_HOME + File.separator+ "AP" + File.separator + "data"+File.separator+"AI"+ File.separator+"apps-repo"+File.separator ;
    /**
     * Convert status meaning the server is still working; the loader keeps polling while it sees
     * this value.
     */
    public static final String DEPLOY_STATE_PARTIAL_RESULT = "PARTIAL_RESULT";

    public static final String AI_PASS_FOR_RUN = "AI_RUNAS_PASS";
    public static final String AI_CONFIRM_PASS_EXTENSION = "ConfirmPassword";
    public static final String INPUT_FILE_PATH = "-path";
    public static final String PLUGIN_TYPE = "-pluginType";
    public static final String PLUGIN_TYPE_AI = "AI";

    public static final String PLUGIN_TYPE_MFT= "FileTransfer";
    public static final String PLUGIN_TYPE_ALL= "ALL";
    /**
     * Accepted -pluginType values.
     */
    public static final List<String> pluginTypeValidValuesForInput= Arrays.asList(PLUGIN_TYPE_AI,PLUGIN_TYPE_MFT,PLUGIN_TYPE_ALL);
    /**
     * Wrapped in a new ArrayList so that entries can be added or removed later, which the
     * fixed-size list from Arrays.asList does not allow. Each entry is built from a plug-in type,
     * its accounts file name and its accounts file path, with File Transfer first and then AI.
     */
    public static final List<ParamsPerPluginType> paramsPerPluginTypeArrayList = new ArrayList<>(Arrays.asList(new ParamsPerPluginType(PLUGIN_TYPE_MFT,MFT_ACCOUNTS_FILE,MFT_ACCOUNTS_XML_FILE_PATH),
            new ParamsPerPluginType(PLUGIN_TYPE_AI,AI_ACCOUNTS_FILE,AI_ACCOUNTS_XML_FILE_PATH)));




    public static final String INPUT_URL = "-url";
    public static final String INPUT_TOKEN ="-token";
    public static final String INPUT_CTM = "-ctm";
    public static final String INPUT_AGENT = "-agent";
    /**
     * Flag whose value selects how a connection profile name that already exists centrally is
     * handled.
     */
    public static final String SAME_CONNECTION_PROFILE_NAME_POLICY = "-cpnp";

    public static final String  DELETE_ZIP_FILE_POLICY = "-d";

    /**
     * Values for -cpnp; the loader compares args against these with equals, so a value in another
     * letter case matches none of them.
     */
    public static final String SAME_CONNECTION_PROFILE_NAME_POLICY_ASK = "ASK";
    public static final String SAME_CONNECTION_PROFILE_NAME_POLICY_OVERWRITE = "OVERWRITE";
    public static final String SAME_CONNECTION_PROFILE_NAME_POLICY_SKIP = "SKIP";

    public static final List<String> sameConnProfNamePolicyValidValues = Arrays.asList(SAME_CONNECTION_PROFILE_NAME_POLICY_ASK,SAME_CONNECTION_PROFILE_NAME_POLICY_OVERWRITE,SAME_CONNECTION_PROFILE_NAME_POLICY_SKIP);
    /**
     * Short answers typed at the interactive prompt; input is upper-cased before it is checked
     * against the list below, so "oa" counts as OA.
     */
    public static final String SAME_CONNECTION_PROFILE_NAME_INPUT_VALUE_SKIP = "S";
    public static final String SAME_CONNECTION_PROFILE_NAME_INPUT_VALUE_OVERWRITE ="O";
    public static final String SAME_CONNECTION_PROFILE_NAME_INPUT_VALUE_SKIP_ALL = "SA";
    public static final String SAME_CONNECTION_PROFILE_NAME_INPUT_VALUE_OVERWRITE_ALL = "OA";

    public static final List<String> sameConnProfNamePolicyValidValuesForInput = Arrays.asList(SAME_CONNECTION_PROFILE_NAME_INPUT_VALUE_SKIP,SAME_CONNECTION_PROFILE_NAME_INPUT_VALUE_OVERWRITE,SAME_CONNECTION_PROFILE_NAME_INPUT_VALUE_SKIP_ALL,SAME_CONNECTION_PROFILE_NAME_INPUT_VALUE_OVERWRITE_ALL);

    public static final String AES_256_GCM = "AES256GCM";
    public static final String AES_256_CBC = "AES256CBC";

    /**
     * Not final because the static block below fills it; if that block fails, it stays the empty
     * string and callers print an empty line.
     */
    public static  String LOG_FILE_DETAILS = "";
    /**
     * Convert status the loader treats as success; any other status, including a partial one,
     * counts as failure.
     */
    public static final String ENDED_OK = "ENDED_OK";

    static {
        // Runs after every static field above is set, since static initializers run in text order,
        // so CM_HOME is ready. toRealPath resolves the ".." and symbolic links and throws if the
        // proclog folder does not exist, in which case only the stack trace is printed.
        try {
            LOG_FILE_DETAILS = "More details can be found at "+
                    Path.of( CM_HOME+ File.separator + ".." +File.separator+"proclog"+File.separator).toRealPath()
                    +File.separator+"lcpToCcp.log";
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the usage text for the export and import modes to standard output; it reads no state
     * besides the flag constants.
     */
    public static void printInputParamsHelper(){
        System.out.println();
        System.out.println( "To export the local connection profiles, type the following command:" );
        System.out.println( "  lcpToCcp -export [" + PLUGIN_TYPE + " <FileTransfer, AI, or ALL>] [-agentDir <path to Control-M/Agent directory>]");


        System.out.println( "To import local connection profiles and add them as centralized connection profiles, type the following command:" );
        System.out.println( "  lcpToCcp -import "
                + INPUT_FILE_PATH + " <FullPathToZipFileAndFileName> "
                + INPUT_URL + " <AutomationApiLink> "
                + INPUT_TOKEN + " <ApiToken> "
                + INPUT_CTM + " <Control-M Server> "
                + INPUT_AGENT + " <Agent> "
                + " [" + SAME_CONNECTION_PROFILE_NAME_POLICY+" <OVERWRITE, SKIP, or ASK>] "
                + "[" + DELETE_ZIP_FILE_POLICY+" <TRUE or FALSE>] "
                + "[-agent_dir <path to Control-M/Agent directory>]");

        System.out.println();



        System.out.println( "Parameters for Exporting Connection Profiles" );

        System.out.println( "The following parameter enables you to export File Transfer, Application Integrator, or all connection profiles: ");

        // String.format with %1$Ns right-aligns the colon in a field N characters wide, so N-1
        // spaces come before it. Each width is 43 minus the flag length: -pluginType has 11
        // characters and gets 32, -path has 5 and gets 38, and -d has 2 and gets 41, so every
        // colon lands in column 43 and the descriptions line up.
        System.out.println( PLUGIN_TYPE+String.format("%1$" + 32 + "s", ":")+ " Determines which plug-in connection profiles are exported. Default: ALL." );
        System.out.println( "-agentDir" +String.format("%1$" + 34 + "s", ":")+" (Optional) For Windows operational system only. Path to the agent directory. If left empty, the Default instance will be used. For example,  C:\\Program Files\\BMC Software\\Control-M Agent\\Default." );

        System.out.println( );
        System.out.println( "Parameters for Importing Connection Profiles" );

        System.out.println( "The following parameters enable you to import and define connection profiles: ");
        System.out.println( INPUT_FILE_PATH+String.format("%1$" + 38 + "s", ":")+" Defines the zip file name and its full path. For example, /home/myuser/pluginExportedData_myhost.example_20230716_121315.zip." );
        System.out.println( INPUT_URL+String.format("%1$" + 39 + "s", ":")+" Defines the Control-M Automation API URL. For example,  https://myemserver-aapi.us1.ci.ctmsaas.com/automation-api/." );
        System.out.println( INPUT_TOKEN+String.format("%1$" + 37 + "s", ":")+" Defines the API Token." );
        System.out.println( INPUT_CTM+String.format("%1$" + 39 + "s", ":")+" Defines the Control-M/Server name. For example, AA01." );
        System.out.println( INPUT_AGENT+String.format("%1$" + 37 + "s", ":")+" Defines the Agent hostname or alias. For example, agent1." );
        System.out.println( SAME_CONNECTION_PROFILE_NAME_POLICY + String.format("%1$" + 38 + "s", ":") +" (Optional) This local connection profile name already exists. SKIP or OVERWRITE the current centralized connection profile? Default: Ask whether to skip or overwrite."  );
        System.out.println( DELETE_ZIP_FILE_POLICY+String.format("%1$" + 41 + "s", ":") +" (Optional) Delete the zipped connection profile file after adding it to the Centralized Connection Profile? Default: FALSE."  );
        System.out.println( "-agentDir" +String.format("%1$" + 34 + "s", ":")+" (Optional) For Windows operational system only. Path to the agent directory. If left empty, the Default instance will be used. For example,  C:\\Program Files\\BMC Software\\Control-M Agent\\Default." );

    }

    /**
     * Pairs each flag that starts with a dash with the next argument that does not. For
     * {"-import", "-path", "a.zip", "x", "-d"} the result is {-import=null, -path=a.zip, -d=null}:
     * x is dropped because -path already took its value. Keys keep their dash and case, a repeated
     * flag keeps its last value, and a value that itself starts with a dash becomes a new key
     * instead.
     */
    public static Map<String, String> uploadArgumentsToMap(String[] args){
        Map<String, String> argumentMap = new HashMap<>();

        // Loop through the arguments
        String currentKey = null;
        for (String arg : args) {
            if (arg.startsWith("-")) {
                // If the argument starts with '-', it is a key
                currentKey = arg;
                // Storing null marks a flag given without a value, so containsKey still finds it.
                argumentMap.put(currentKey, null); // Initialize with null value
            } else if (currentKey != null) {
                // If there is a current key and the argument doesn't start with '-', it's the value
                argumentMap.put(currentKey, arg);
                // Clearing the key means only the first non-dash argument after a flag is taken;
                // later ones are ignored until the next flag.
                currentKey = null; // Reset current key to look for the next pair
            }
        }

        return argumentMap;
    }

}
