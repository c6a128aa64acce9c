package com.zaldetra.ctm.migration.encryption;

import com.zaldetra.ctm.migration.data.PassConvType;
import com.zaldetra.ctm.migration.utils.GeneralConstantsAndUtils;
import com.zaldetra.ctm.migration.utils.XmlReaderForAIJobDefinitions;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("AI")
public class ChangePasswordEncryptionAIImpl implements ChangePasswordEncryption {
    @Autowired
    XmlReaderForAIJobDefinitions xmlReaderForAIJobDefinitions;

    @Autowired
    ChangePasswordEncryptionGeneralCode changePasswordEncryptionGeneralCode;

    @Autowired
    XMLFieldDecryptor xmlFieldDecryptor;
    private final Logger logger = LoggerFactory.getLogger(ChangePasswordEncryptionAIImpl.class);

    @Override
    public String getPluginType() {
        return GeneralConstantsAndUtils.PLUGIN_TYPE_AI;
    }


    @Override
    public boolean updateAccountsPasswordsInAccountsXMLFile(String storedAgentEncryptionMode, Map<String, String> filesToAddToZipMap) throws IOException {
        logger.debug("In updateAccountsPasswordsInAccountsXMLFile");
        System.out.println("Exporting the Application Integrator connection profiles.");
        File updatedPasswordsAccountsXMLFile = changePasswordEncryptionGeneralCode.createAccountsFileCopy(GeneralConstantsAndUtils.AI_ACCOUNTS_XML_FILE_PATH, GeneralConstantsAndUtils.AI_UPDATED_PASSWORD_ACCOUNTS_FILE_PATH + GeneralConstantsAndUtils.AI_ACCOUNTS_FILE);

        Map<String, List<String>> passwordFieldsPerJobTypeMap = new HashMap<>();//AppType, [<few password fields>]
        Map<String, String> displayNameMap = new HashMap<>();
        findPasswordFieldsInAIJobsDefFiles(GeneralConstantsAndUtils.AI_JOBS_DEFINITION_FILES_PATH, passwordFieldsPerJobTypeMap, displayNameMap);

        // The JSON file is written and added to the bundle only when at least one type has
        // password fields. On upload, a missing file is read back as an empty map.
        if (passwordFieldsPerJobTypeMap.size() > 0) {
            createAIPasswordsFile(passwordFieldsPerJobTypeMap);
            filesToAddToZipMap.put("AIPasswordFieldsFile", GeneralConstantsAndUtils.AI_PASSWORD_FIELDS_FILE);
        }

        filesToAddToZipMap.put("AI", GeneralConstantsAndUtils.AI_UPDATED_PASSWORD_ACCOUNTS_FILE_PATH + GeneralConstantsAndUtils.AI_ACCOUNTS_FILE);
        // Export collects no application types, so a throwaway set is passed.
        boolean convertAccountsPasswordsBoolean = convertAccountsPasswordsFields(updatedPasswordsAccountsXMLFile, PassConvType.LOCAL_TO_GLOBAL, storedAgentEncryptionMode, passwordFieldsPerJobTypeMap, new HashSet<>());
        System.out.println("All Application Integrator connection profiles were successfully exported.");
        return convertAccountsPasswordsBoolean;
    }

    /**
     * @param extractedFilesPath - directory expected to contain the AIPasswordFields.json file with the password fields of the
     *                           Application Integrator definitions of the agent the bundle was exported from.
     */
    @Override
    public boolean convertAccountsPasswords(File updatedPasswordsAccountsXMLFile, PassConvType passwordConversionType, String storedAgentEncryptionMode, String extractedFilesPath, Set<String> applicationTypesToBeUploadWhichHasAIDefinitionOnTargetAgent) {

        //Read JSON and extract password fields for properties to be changed
        Map<String, List<String>> passwordFieldsMapFromExtractedZipFile = loadPasswordFieldsJsonToMap(extractedFilesPath + File.separator + GeneralConstantsAndUtils.AI_PASSWORD_FIELDS_FILE_NAME);//All password fields for all app types

        //Read also the job definition XML files of the agent where the migration bundle is uploaded to
        Map<String, List<String>> passwordFieldsMapFromTargetAgent = new HashMap<>();
        Map<String, String> displayNameMap = new HashMap<>();
        findPasswordFieldsInAIJobsDefFiles(GeneralConstantsAndUtils.AI_JOBS_DEFINITION_FILES_PATH, passwordFieldsMapFromTargetAgent, displayNameMap);

        //Read cm_accounts.xml and decrypt/encrypt if required
        Set<String> applicationTypesInCmAccountsExtractFile = new HashSet<>();
        // Converts every profile with the source agent's password fields and fills
        // applicationTypesInCmAccountsExtractFile with the types found in the file.
        boolean convertAccountsPasswordsStatus = convertAccountsPasswordsFields(updatedPasswordsAccountsXMLFile, passwordConversionType, storedAgentEncryptionMode, passwordFieldsMapFromExtractedZipFile, applicationTypesInCmAccountsExtractFile);

        //Application types whose password field definitions are the same on source and target agent
        Set<String> applicationTypesToBeUploaded = applicationTypesInCmAccountsExtractFile
                .stream()
                .filter(applicationType ->
                {
                    //current Application Type has no password fields on both agents
                    return (passwordFieldsMapFromExtractedZipFile.get(applicationType) == null && passwordFieldsMapFromTargetAgent.get(applicationType) == null)
                            || //OR current application type has password fields on both agents AND password fields are equal in both agents
                            (passwordFieldsMapFromExtractedZipFile.get(applicationType) != null
                                    && passwordFieldsMapFromTargetAgent.get(applicationType) != null
                                    && passwordFieldsMapFromExtractedZipFile.get(applicationType).size() == passwordFieldsMapFromTargetAgent.get(applicationType).size()
                                    && passwordFieldsMapFromTargetAgent.get(applicationType).containsAll(passwordFieldsMapFromExtractedZipFile.get(applicationType)));
                })
                .collect(Collectors.toCollection(HashSet::new));


        //calculate application types which has connection profiles in cm_accounts.xml , but doesn't have application definition on the target agent, print out warning to the user, the connection profiles will not be uploaded to centralized connection profiles
        Set<String> notDefinedApplicationTypes = new HashSet<>();
        // displayNameMap was filled from the target agent only. A type absent from it has no
        // definition file there.
        applicationTypesInCmAccountsExtractFile.forEach(applicationTypeInCmAccountsExtractFile -> {
            //no display name means no definition XML file for the application type on target agent
            if (displayNameMap.get(applicationTypeInCmAccountsExtractFile) == null) {
                String message = "Application type " + applicationTypeInCmAccountsExtractFile + " doesn't have definition on Control-M SaaS Agent, thus will not be uploaded to centralized connection profiles";
                System.out.println(message);
                logger.debug(message);
                notDefinedApplicationTypes.add(applicationTypeInCmAccountsExtractFile);
            }
        });

        applicationTypesToBeUploaded.forEach(applicationTypeToBeUploaded -> {
            // The caller's set receives display names, not type keys. Types without a target
            // definition are left out even if their fields matched.
            if (displayNameMap.get(applicationTypeToBeUploaded) != null)
                applicationTypesToBeUploadWhichHasAIDefinitionOnTargetAgent.add(displayNameMap.get(applicationTypeToBeUploaded));
        });

        //Application types which has local connection profiles on Prem Agent which have different password fields definitions on Control-M SaaS Agent
        Set<String> elementsWithWrongPasswordDefinitions = new HashSet<>(applicationTypesInCmAccountsExtractFile);
        // Undefined types are removed here so each type is reported under only one warning.
        elementsWithWrongPasswordDefinitions.removeAll(applicationTypesToBeUploaded);
        elementsWithWrongPasswordDefinitions.removeAll(notDefinedApplicationTypes);
        if (!elementsWithWrongPasswordDefinitions.isEmpty()) {
            StringBuilder messageToPrint = new StringBuilder("Following application types have local connection profiles to be converted, but have different password fields definitions at on Prem agent and Control-M SaaS Agent, thus will not be uploaded to centralized connection profiles:");
            elementsWithWrongPasswordDefinitions.forEach(element -> {
                messageToPrint.append("\n");
                messageToPrint.append(element);
            });
            System.out.println(messageToPrint);
            logger.debug(messageToPrint.toString());
        }

        return convertAccountsPasswordsStatus;
    }


    /**
     * @param directoryPath              - directory searched recursively for job definition XML files
     * @param allPasswordFields          - map of password fields
     * @param applicationTypeDisplayName - map of display names per application type
     */
    public void findPasswordFieldsInAIJobsDefFiles(String directoryPath, Map<String, List<String>> allPasswordFields, Map<String, String> applicationTypeDisplayName) {
        logger.debug("Inside findPasswordFilesInAIJobsDefFile " + directoryPath);
        File directory = new File(directoryPath);
        File[] files = directory.listFiles();

        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Recurses into every subdirectory. A missing or unreadable directory gives a
                    // null listing and is skipped silently.
                    findPasswordFieldsInAIJobsDefFiles(file.getAbsolutePath(), allPasswordFields, applicationTypeDisplayName);
                } else {
                    // Only a file named after its own directory counts as a definition, e.g.
                    // MyType/MyType.xml. Results are keyed by that directory name.
                    if (file.getName().equals(file.getParentFile().getName() + ".xml")) {
                        logger.debug("Found file: " + file.getAbsolutePath());
                        Map<String, List<String>> map = xmlReaderForAIJobDefinitions.readXmlForAIJobDefinitions(file.getAbsolutePath());
                        // Only the first display name entry of the parsed map is used. A type with
                        // no password fields is left out of allPasswordFields but still gets a
                        // display name entry.
                        List<String> jobPasswordFields = map.values().stream().findFirst().orElse(new ArrayList<>());//there can be only one Display Name per Job type
                        if (jobPasswordFields.size() > 0)
                            allPasswordFields.put(file.getParentFile().getName(), jobPasswordFields);
                        applicationTypeDisplayName.put(file.getParentFile().getName(), map.keySet().stream().findFirst().orElse(""));
                    }
                }
            }
        }

    }

    /**
     * A write failure is printed and thrown on, so the AI files are not added to the bundle.
     */
    private void createAIPasswordsFile(Map<String, List<String>> passwordFieldsPerJobType) throws IOException {
        logger.debug("inside createAIPasswordsFile");
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String json = gson.toJson(passwordFieldsPerJobType);

        try (FileWriter writer = new FileWriter(GeneralConstantsAndUtils.AI_PASSWORD_FIELDS_FILE)) {
            writer.write(json);
            logger.debug("JSON file created: AIPasswordFields.json");
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Returns an empty map when the file is missing or cannot be parsed, so every type then looks
     * as if it has no password fields on the source agent.
     */
    private Map<String, List<String>> loadPasswordFieldsJsonToMap(String fullPathToPasswordFieldsFile) {
        ObjectMapper objectMapper = new ObjectMapper();
        Map<String, List<String>> passwordFieldsPerJobTypeMap = new HashMap<>();//AppType, [<few fields>]

        try {
            File jsonFile = new File(fullPathToPasswordFieldsFile);
            if (jsonFile.exists())
                passwordFieldsPerJobTypeMap = objectMapper.readValue(jsonFile, new TypeReference<Map<String, List<String>>>() {
                });

        } catch (IOException e) {
            e.printStackTrace();
        }

        return passwordFieldsPerJobTypeMap;
    }


    /**
     * Returns true whenever readXMLFile returns without throwing.
     */
    public boolean convertAccountsPasswordsFields(File updatedPasswordsAccountsXMLFile,
                                                  PassConvType passwordConversionType,
                                                  String storedAgentEncryptionMode,
                                                  Map<String, List<String>> passwordFieldsPerJobTypeMap,
                                                  Set<String> applicationTypesInCmAccountsExtractFile) {

        xmlFieldDecryptor.readXMLFile(updatedPasswordsAccountsXMLFile,
                passwordConversionType,
                passwordFieldsPerJobTypeMap,
                storedAgentEncryptionMode,
                applicationTypesInCmAccountsExtractFile);

        return true;
    }
}
