/*
 * Checks that the JCo jar and its native library can be loaded and reports their versions.
 * validateJCOLibrary runs a platform-specific script from the exe directory against its sapjco
 * subfolder. It returns the script's output when there is any, and otherwise a version string.
 * isJCoExists only tries to read both versions and reports the outcome as a boolean.
 */
package com.zaldetra.ctm.cmsap.jco_layer;

import com.zaldetra.ctm.cmsap.exe.Configuration;
import com.zaldetra.ctm.cmsap.util.RunProcess;
import com.zaldetra.ctm.cmsap.util.Tracer;
import com.sap.conn.jco.JCo;
import com.sap.conn.rfc.engine.DefaultRfcRuntime;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 
 * Support JCo libraries validation class
 *
 */
public class JCoHelper {

    public static final String WINDOWS_SCRIPT = "ctmlibjco.bat ";
    public static final String UNIX_SCRIPT = "ctmlibjco ";
    public static final String SAPJCO_FOLDER = "sapjco";
    /**
     * Relative to the working directory, so the resolved location depends on where the process was
     * started.
     */
    public static final String SAPJCO_LOCATE = "." + File.separatorChar + "exe";
    public static final String INCOMPATIBLE = "Incompatible JCO library file in the following directory:";

    /**
     * Validate JCo library
     * @return
     */
    public static String validateJCOLibrary() {
        String command = "";
        String sap_dir_location = null;

        try {
            // The canonical path resolves '.' so the script and folder paths given to the process
            // are absolute.
            sap_dir_location = new File(SAPJCO_LOCATE).getCanonicalFile().getAbsolutePath();
        } catch (IOException ex) {
            Tracer.error("Can't find directory " + SAPJCO_LOCATE, ex);
            return "Can't find directory " + SAPJCO_LOCATE;
        }

        ArrayList<String> messageLines = new ArrayList<String>();
        ArrayList<String> errorLines = new ArrayList<String>();

        if (RunProcess.isWindows) {
            // On Windows the script path and the folder argument are each wrapped in quotes before
            // being run from the exe directory.
            command = "\"" + sap_dir_location + File.separator + WINDOWS_SCRIPT + "\" \"" + sap_dir_location + File.separator
                          + SAPJCO_FOLDER + "\"";
            RunProcess.file(sap_dir_location, command, messageLines, errorLines, true);
        } else {
            command = sap_dir_location + File.separator + UNIX_SCRIPT + " " + sap_dir_location + File.separator + SAPJCO_FOLDER;
            // On other systems the shell first changes into the exe directory, then runs the
            // script with the sapjco folder as its argument.
            RunProcess.shell(new String[] { "cd " + sap_dir_location, command }, messageLines, errorLines, true);
        }

        // Any standard output from the script becomes the result, joined by
        // Configuration.arrayToString, and the version lookup below is skipped.
        if (messageLines.size() > 0) {
            return Configuration.arrayToString(messageLines);
        }

        // Reached only when the script printed nothing; reading both versions loads the JCo
        // classes and the native runtime.
        return "JCo jar version: " + JCo.getVersion() + ", JCo library version: "
                   + new DefaultRfcRuntime().getVersion();
    }

    /**
     * Determine if JCo library is present
     * @return
     */
    public static boolean isJCoExists() {

        // Catches Throwable so that linkage errors, such as a missing native library, are logged
        // and turned into false instead of propagating.
        try {
            Tracer.info("JCo jar version: " + JCo.getVersion());

            Tracer.info("JCo library version: " + new DefaultRfcRuntime().getVersion());

            return true;

        } catch (Throwable thr) {
            System.out.println("Failed to start SAP_Plugin" + "\n" + "Make sure suitable JCo 3.x files are in " + System.getProperty("java.library.path"));
            Tracer.error("Failed to start SAP_Plugin, Make sure suitable JCo 3.x files are in " + System.getProperty("java.library.path"), thr);
        }

        return false;

    }

}
