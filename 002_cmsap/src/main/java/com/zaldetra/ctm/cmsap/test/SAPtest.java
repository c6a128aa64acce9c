/*
 * Command-line entry point: sets the debug level from the agent, opens a trace log, parses the
 * arguments into a SapcmbeCommand and runs the action it selects. The JVM exits with status 0
 * after success, invalid input or help, and with 1 on any exception.
 */
package com.zaldetra.ctm.cmsap.test;

import com.zaldetra.ctm.cmsap.exe.CTMAgent;
import com.zaldetra.ctm.cmsap.exe.Configuration;
import com.zaldetra.ctm.cmsap.util.Tracer;

public class SAPtest {

    public static void main(String[] args) {
        Configuration.setDebug(CTMAgent.getDebugLevel());

        Tracer.createTraceLog("cmtest_sap_");

        performAction(args);

    }

    private static void performAction(String[] args) {
        SapcmbeCommand sapcmbeCommand = new SapcmbeCommand();
        try {
            if (!sapcmbeCommand.prepareAndValidateCommand(args)) {
                System.out.println("entered parameters are not valid, please check usage below:");
                sapcmbeCommand.printHelp();
                System.exit(0);
            }
            // Help is printed only for a lone -h; with other arguments the flag is ignored and the
            // action runs if they validate.
            if (sapcmbeCommand.getHelp() && args.length == 1) {
                sapcmbeCommand.printHelp();
                System.exit(0);
            }

            // Validation accepts only the three actions that getSapAction maps, so an action
            // object is returned here.
            sapcmbeCommand.getSapAction().execute();
            System.out.println("\nFinished SAP JOB execution");
            System.exit(0);
        } catch (Exception e) {
            System.out.println("\nError : " + e.getMessage());
            System.exit(1);
        }
    }

}
