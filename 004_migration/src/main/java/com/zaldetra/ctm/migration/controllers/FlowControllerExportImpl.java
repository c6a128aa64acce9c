/*
 * Runs the export. After checking the arguments, it runs the agent's encryption-information and
 * version-check scripts. It then asks each selected ChangePasswordEncryption bean to process its
 * accounts file into a shared map of files, and zips that map under a timestamped name. The plugin
 * type argument selects either every bean in the injected map or the single bean keyed by that
 * type. Plugins whose reported version is missing or below 9.0.21 are skipped with a console
 * message. checkInputParams must run first because it fills in the default plugin type that
 * controlFlow then reads.
 */
package com.zaldetra.ctm.migration.controllers;

import com.zaldetra.ctm.migration.agent_communication.AgentConfig;
import com.zaldetra.ctm.migration.encryption.ChangePasswordEncryption;
import com.zaldetra.ctm.migration.encryption.ChangePasswordEncryptionFileTransferImpl;
import com.zaldetra.ctm.migration.utils.FilesZipHandlerAddImpl;
import com.zaldetra.ctm.migration.utils.GeneralConstantsAndUtils;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import static com.zaldetra.ctm.migration.utils.GeneralConstantsAndUtils.PLUGIN_TYPE;
import static com.zaldetra.ctm.migration.utils.GeneralConstantsAndUtils.PLUGIN_TYPE_ALL;

@Component
public class FlowControllerExportImpl implements FlowController {
    @Autowired
    AgentConfig agentConfig;
    @Autowired
    FilesZipHandlerAddImpl fileZipAddHandler;
    @Autowired
    ChangePasswordEncryptionFileTransferImpl changePasswordEncryptionFileTransferImpl;
    /**
     * Spring fills this map with every ChangePasswordEncryption bean, keyed by bean name. The
     * single-plugin branch looks beans up by the plugin type string, so those bean names have to
     * match the accepted plugin type values.
     */
    @Autowired
    Map<String, ChangePasswordEncryption> changePasswordEncryptionMap;

    private final Logger logger = LoggerFactory.getLogger(FlowControllerExportImpl.class);

    @Override
    public void controlFlow(Map<String, String> argsMap) {
        logger.debug("Start controlFlow for export");

        if (checkInputParams(argsMap)) {
            agentConfig.executeEncryptionInformationScript();

            // call to checkVersion script to get the version of each plugin type
            Map<String, String> pluginTypeToPluginVersionMap = agentConfig.executeCheckVersionScript();

            String storedAgentEncryptionMode = agentConfig.getStoredAgentEncryptionMode();

            // Initiate the map to hold the files to add in zip
            Map<String, String> filesToAddToZipMap = new HashMap<>();

            try {
                // All plugins in the try block share one file map. With ALL, each plugin's
                // IOException is caught inside the loop, so one failing plugin does not stop the
                // rest. The outer catch serves the single-plugin branch.
                if (PLUGIN_TYPE_ALL.equals(argsMap.get(PLUGIN_TYPE))) {
                    changePasswordEncryptionMap.values().forEach(changePasswordEncryption -> {
                        try {
                            // A plugin absent from the version-check result yields null.
                            // isCorrectVersion rejects null, so that plugin is skipped and
                            // reported with version null.
                            String versionOfCurrentPlugin = pluginTypeToPluginVersionMap.get(changePasswordEncryption.getPluginType());
                            if (isCorrectVersion(versionOfCurrentPlugin)) {
                                changePasswordEncryption.updateAccountsPasswordsInAccountsXMLFile(storedAgentEncryptionMode, filesToAddToZipMap);
                            } else {
                                System.out.println(changePasswordEncryption.getPluginType() + " version is " + versionOfCurrentPlugin + " , smaller than 9.0.21");
                            }
                        } catch (IOException e) {
                            logger.error("Failed to copy accounts file ", e);
                        }
                    });
                } else {
                    String versionOfPlugin = pluginTypeToPluginVersionMap.get(argsMap.get(PLUGIN_TYPE));
                    if (isCorrectVersion(versionOfPlugin)) {
                        changePasswordEncryptionMap.get(argsMap.get(PLUGIN_TYPE)).updateAccountsPasswordsInAccountsXMLFile(storedAgentEncryptionMode, filesToAddToZipMap);
                    } else {
                        System.out.println("PLUGIN_TYPE version is " + versionOfPlugin + " , smaller than 9.0.21");
                    }
                }
            } catch (IOException e) {
                logger.error("Failed to copy accounts file ", e);
            }
            /***********************************************************************
             * Here the call to zip the files and create the export zip file
             ***********************************************************************/
            if (filesToAddToZipMap.size() > 0) {
                // Create the zip file name
                String zipFullFileName = "pluginExportedData_" + agentConfig.getAgentLogicalName() + "_"
                        + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss")) + ".zip";

                // This is reached only if at least one plugin added a file. The zip name joins the
                // agent logical name with a timestamp to the second, and the printed location is
                // CM_HOME joined with that name.
                fileZipAddHandler.addFileToZip(zipFullFileName, filesToAddToZipMap);

                System.out.println("The " + GeneralConstantsAndUtils.CM_HOME + File.separator + zipFullFileName + " file was successfully created.");
            }

        } else {
            // Reached only when a plugin type was given but is not among the accepted values.
            GeneralConstantsAndUtils.printInputParamsHelper();
        }

        logger.debug("The export process finished successfully.");
    }

    /**
     * The leading-digit check ensures that splitting on non-digits cannot yield an empty first
     * element. Arrays.compare is lexicographic, and a shorter prefix counts as smaller. So
     * "9.0.20" gives [9,0,20] and fails, "9.0" gives [9,0] and fails, and "9.0.21-b" gives
     * [9,0,21] and passes.
     */
    private boolean isCorrectVersion(String versionOfPlugin) {
        // The first three numbers are compared as numbers, so 10.0.00 and 9.1 are newer than 9.0.21.
        return versionOfPlugin != null && versionOfPlugin.matches("\\d.*") && Arrays.compare(Arrays.stream(versionOfPlugin.split("\\D+"))
                .limit(3).mapToInt(Integer::parseInt).toArray(), new int[] {9, 0, 21}) >= 0;
    }

    @Override
    public boolean checkInputParams(Map<String, String> argsMap) {
        boolean areInputParamsOk = true;

        // A missing plugin type is written back into the caller's map as ALL, which is why
        // controlFlow must call this before reading the type.
        if (argsMap.get(PLUGIN_TYPE) == null) {
            argsMap.put(PLUGIN_TYPE, PLUGIN_TYPE_ALL);
        } else if (!GeneralConstantsAndUtils.pluginTypeValidValuesForInput.contains(argsMap.get(PLUGIN_TYPE))) {
            System.out.println("Some parameters are missing or invalid.");
            System.out.println(" Wrong plugin type to be exported. ");

            areInputParamsOk = false;
        }
        return areInputParamsOk;
    }
}
