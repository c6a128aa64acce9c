/*
 * Runs the import. After validating and normalizing the arguments, it extracts the given zip. For
 * each configured plugin it converts the extracted accounts file's passwords from global to local
 * form. It then swaps that file over the agent's own accounts file while LcpToCcpLoader uploads
 * it, and restores the original from a timestamped backup. An AtomicBoolean records whether every
 * plugin finished without a failed upload or an IOException; only then, and only when the delete
 * policy is true, is the input zip removed. checkInputParams both validates and rewrites argsMap,
 * filling in defaults that controlFlow and the loader read later.
 */
package com.zaldetra.ctm.migration.controllers;

import com.zaldetra.ctm.migration.agent_communication.AgentConfig;
import com.zaldetra.ctm.migration.data.ParamsPerPluginType;
import com.zaldetra.ctm.migration.data.PassConvType;
import com.zaldetra.ctm.migration.encryption.ChangePasswordEncryption;
import com.zaldetra.ctm.migration.utils.FilesZipHandlerExtractImpl;
import com.zaldetra.ctm.migration.utils.GeneralConstantsAndUtils;
import com.zaldetra.ctm.migration.utils.LcpToCcpLoader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import static com.zaldetra.ctm.migration.utils.GeneralConstantsAndUtils.DELETE_ZIP_FILE_POLICY;
import static com.zaldetra.ctm.migration.utils.GeneralConstantsAndUtils.INPUT_AGENT;
import static com.zaldetra.ctm.migration.utils.GeneralConstantsAndUtils.INPUT_CTM;
import static com.zaldetra.ctm.migration.utils.GeneralConstantsAndUtils.INPUT_FILE_PATH;
import static com.zaldetra.ctm.migration.utils.GeneralConstantsAndUtils.INPUT_TOKEN;
import static com.zaldetra.ctm.migration.utils.GeneralConstantsAndUtils.INPUT_URL;
import static com.zaldetra.ctm.migration.utils.GeneralConstantsAndUtils.SAME_CONNECTION_PROFILE_NAME_POLICY;
import static com.zaldetra.ctm.migration.utils.GeneralConstantsAndUtils.SAME_CONNECTION_PROFILE_NAME_POLICY_ASK;

@Component
public class FlowControllerImportImpl implements FlowController {
    @Autowired
    FilesZipHandlerExtractImpl fileZipExtractHandler;
    @Autowired
    Map<String, ChangePasswordEncryption> changePasswordEncryptionMap;
    @Autowired
    LcpToCcpLoader lcpToCcpLoader;
    @Autowired
    AgentConfig agentConfig;

    private final Logger logger = LoggerFactory.getLogger(FlowControllerImportImpl.class);

    @Override
    public void controlFlow(Map<String, String> argsMap) {
        logger.debug("Start controlFlow for import");

        if (checkInputParams(argsMap)) {
            agentConfig.executeEncryptionInformationScript();
            String storedAgentEncryptionMode = agentConfig.getStoredAgentEncryptionMode();

            // First extract the zip file and get the accounts fileName per type
            String zipFileFullPathName = argsMap.get(INPUT_FILE_PATH);
            // The returned directory is later joined directly with each accounts file name, so it
            // must end with a path separator.
            String extractedFilesPath = fileZipExtractHandler.extractZippedFile(zipFileFullPathName);
            // A lambda cannot assign a local variable, hence the AtomicBoolean. Any plugin whose
            // upload reports failure, or that throws, clears it and keeps the zip.
            AtomicBoolean canZipFileBeDeleted = new AtomicBoolean(true);

            // Every entry of the configured plugin list is processed, because the import takes no
            // plugin type argument.
            GeneralConstantsAndUtils.paramsPerPluginTypeArrayList.forEach(paramsPerPluginType ->
            {
                try {
                    if (!loadLpcToCcp(argsMap, storedAgentEncryptionMode, extractedFilesPath, paramsPerPluginType)) {
                        canZipFileBeDeleted.set(false);
                    }
                } catch (IOException e) {
                    logger.error("Failed to copy accounts file " + extractedFilesPath, e);
                    canZipFileBeDeleted.set(false);
                }
            });
            // The delete policy is never null here because checkInputParams defaults it to FALSE.
            // Even with a true policy, the zip is kept if any plugin failed.
            if (argsMap.get(DELETE_ZIP_FILE_POLICY).equalsIgnoreCase("true") && canZipFileBeDeleted.get()) {
                new File(zipFileFullPathName).delete();
            }
        } else {
            GeneralConstantsAndUtils.printInputParamsHelper();
        }
    }

    /**
     * Returns true when nothing is uploaded for this plugin, that is, when the extracted accounts
     * file is missing or the password conversion returns false. Skipped plugins therefore never
     * block deletion of the zip; otherwise the method returns the upload's result.
     */
    private boolean loadLpcToCcp(Map<String, String> argsMap, String storedAgentEncryptionMode, String extractedFilesPath,
            ParamsPerPluginType paramsPerPluginType) throws IOException {
        logger.debug("Inside loadLpcToCcp");
        File accountsXMLFile = new File(extractedFilesPath + paramsPerPluginType.getAccountsFileName());

        logger.debug("Accounts file name " + accountsXMLFile.getAbsolutePath());

        // Initialize the boolean value for the deletion of zipped file - default true
        // If the upload of any connection profiles will fail then the deletion of zip file will not be done
        boolean canZipFileBeDeleted = true;

        // Here call the decrypt of accounts from global to local passwords if needed
        Set<String> applicationTypesToBeUploadWhichHasAIDefinitionOnTargetAgent = new HashSet<>();
        if (accountsXMLFile.exists()) {
            // The set starts empty and is passed to both the conversion and the upload call, so
            // any entries the conversion adds reach the loader.
            if (changePasswordEncryptionMap.get(paramsPerPluginType.getPluginType())
                    .convertAccountsPasswords(accountsXMLFile,
                            PassConvType.GLOBAL_TO_LOCAL, storedAgentEncryptionMode, extractedFilesPath,
                            applicationTypesToBeUploadWhichHasAIDefinitionOnTargetAgent)) {

                // Here we have to copy the accounts.xml to the destination to upload
                // first backup current accounts.xml file then
                // 1) copy the accounts file from the extracted zip over the local accounts file
                // 2) call API to upload LCP to CCP
                // 3) after upload of lcp to ccp copy back the backup file to the accounts.xml
                String backupFileName = backupLocalAccountsXmlFile(paramsPerPluginType.getAccountsFullFilePath());
                // Order matters here: the live accounts file is backed up first, then overwritten
                // by the extracted copy for the upload, then restored from the backup. The agent's
                // own file is replaced only while the upload runs.
                Files.copy(Path.of(extractedFilesPath + paramsPerPluginType.getAccountsFileName()),
                        Path.of(paramsPerPluginType.getAccountsFullFilePath()), StandardCopyOption.REPLACE_EXISTING);

                canZipFileBeDeleted = lcpToCcpLoader.uploadLpcToCcp(argsMap, paramsPerPluginType.getPluginType(),
                        applicationTypesToBeUploadWhichHasAIDefinitionOnTargetAgent);

                Files.copy(Path.of(backupFileName), Path.of(paramsPerPluginType.getAccountsFullFilePath()),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return canZipFileBeDeleted;
    }

    private String backupLocalAccountsXmlFile(String filePathToBackup) throws IOException {
        // The timestamp is appended straight to the full path with no separator: accounts.xml
        // becomes accounts.xml followed by yyyyMMdd_HHmmss.SSS. The millisecond field keeps
        // backups taken within the same second apart.
        String backupFileName = filePathToBackup + LocalDateTime.now()
                .format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss.SSS"));

        Path originalAccountsXml = Path.of(filePathToBackup);
        Path backupAccountsXml = Path.of(backupFileName);

        // Here we have to copy the accounts.xml to a backup file before upload ccp
        // and then after the upload copy again back the backup file to the original accounts.xml
        Files.copy(originalAccountsXml, backupAccountsXml, StandardCopyOption.REPLACE_EXISTING);
        // The caller copies this file back over the original after the upload, and the backup file
        // itself is left in place.
        return backupFileName;

    }

    @Override
    public boolean checkInputParams(Map<String, String> argsMap) {
        boolean areInputParamsOk = true;

        List<String> errorMessagesForWrongInputParams = new ArrayList<>();
        // The header line always comes first but is printed only if some check fails. All checks
        // run, so every problem is reported in one pass rather than stopping at the first.
        errorMessagesForWrongInputParams.add("Some parameters are missing or invalid.");

        // The five required values are checked only for presence, not for content.
        if (argsMap.get(INPUT_FILE_PATH) == null) {
            errorMessagesForWrongInputParams.add(" No path for input zip file was provided");
            areInputParamsOk = false;
        }

        if (argsMap.get(INPUT_URL) == null) {
            errorMessagesForWrongInputParams.add(" No URL for automation API was provided");
            areInputParamsOk = false;
        }

        if (argsMap.get(INPUT_TOKEN) == null) {
            errorMessagesForWrongInputParams.add(" No agent token was provided");
            areInputParamsOk = false;
        }

        if (argsMap.get(INPUT_CTM) == null) {
            errorMessagesForWrongInputParams.add(" No name of Control-M/Server was provided");
            areInputParamsOk = false;
        }

        if (argsMap.get(INPUT_AGENT) == null) {
            errorMessagesForWrongInputParams.add(" No name of host or alias of Control-M/Agent was provided");
            areInputParamsOk = false;
        }

        // A missing policy defaults to the ASK constant. A given policy must match an accepted
        // value ignoring case, and is then stored upper-cased.
        if (argsMap.get(SAME_CONNECTION_PROFILE_NAME_POLICY) == null) {
            argsMap.put(SAME_CONNECTION_PROFILE_NAME_POLICY, SAME_CONNECTION_PROFILE_NAME_POLICY_ASK);
        } else if (GeneralConstantsAndUtils.sameConnProfNamePolicyValidValues.stream()
                .noneMatch(argsMap.get(SAME_CONNECTION_PROFILE_NAME_POLICY)::equalsIgnoreCase)) {
            errorMessagesForWrongInputParams.add(" Wrong Same connection profile name handle policy was provided. ");
            areInputParamsOk = false;
        } else {
            argsMap.replace(SAME_CONNECTION_PROFILE_NAME_POLICY, argsMap.get(SAME_CONNECTION_PROFILE_NAME_POLICY).toUpperCase());
        }

        if (argsMap.get(DELETE_ZIP_FILE_POLICY) == null) {
            // Defaults to the string FALSE, which keeps the value non-null for the deletion check
            // in controlFlow.
            argsMap.put(DELETE_ZIP_FILE_POLICY, "false".toUpperCase());
        } else if (!argsMap.get(DELETE_ZIP_FILE_POLICY).equalsIgnoreCase("true")
                && !argsMap.get(DELETE_ZIP_FILE_POLICY).equalsIgnoreCase("false")) {
            errorMessagesForWrongInputParams
                    .add(" Wrong Delete the zipped connection profile file policy was provided. ");
            areInputParamsOk = false;
        } else {
            // Valid values are upper-cased, so "True" becomes "TRUE". controlFlow still matches it
            // because it compares ignoring case.
            argsMap.replace(DELETE_ZIP_FILE_POLICY, argsMap.get(DELETE_ZIP_FILE_POLICY).toUpperCase());
        }

        if (!areInputParamsOk) {
            errorMessagesForWrongInputParams.forEach(System.out::println);
        }
        return areInputParamsOk;
    }
}
