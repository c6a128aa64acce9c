/*
 * Converts the password fields of a database connection-profile XML file between a local key and a
 * global key. The export path copies the accounts file, registers the copy for the zip, then
 * rewrites the copy with local passwords moved to the global key. The import path rewrites an
 * extracted file in whichever direction is requested. The file is unmarshalled with JAXB, each
 * account password and SSIS package password is converted in place, and the list is marshalled
 * back over the same file; local operations try the CBC context first and then GCM.
 */
package com.zaldetra.ctm.migration.encryption;

import com.zaldetra.ctm.migration.data.PassConvType;
import com.zaldetra.ctm.migration.data.databases.AccountDefinitionType;
import com.zaldetra.ctm.migration.data.databases.Accounts;
import com.zaldetra.ctm.migration.encryptor.AftEncryptor;
import com.zaldetra.ctm.migration.encryptor.EncryptorLocalContext;
import com.zaldetra.ctm.migration.utils.GeneralConstantsAndUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;
import org.springframework.stereotype.Service;

/**
 * Registered under the same name that getPluginType returns, so the bean can be looked up by
 * plugin type.
 */
@Service("Database")
public class ChangePasswordEncryptionDBImpl implements ChangePasswordEncryption {

    @Autowired
    ChangePasswordEncryptionGeneralCode changePasswordEncryptionGeneralCode;

    private final Logger logger = LoggerFactory.getLogger(ChangePasswordEncryptionDBImpl.class);
    /**
     * The database-specific key is chosen only if that path exists when the class is loaded; the
     * check is not repeated later.
     */
    private static final String LOCAL_KEY_FILE =  Files.exists(Paths.get(GeneralConstantsAndUtils.DB_LOCAL_KEY)) ? GeneralConstantsAndUtils.DB_LOCAL_KEY : GeneralConstantsAndUtils.GENERAL_LOCAL_KEY;
    /**
     * Both local contexts read the same key file; CBC is tried first on every local decrypt and
     * encrypt, with GCM as the fallback.
     */
    private static final EncryptorLocalContext encryptorLocalContextCBC = AftEncryptor.getEncryptorLocalContext(GeneralConstantsAndUtils.AES_256_CBC, LOCAL_KEY_FILE);
    private static final EncryptorLocalContext encryptorLocalContextGCM = AftEncryptor.getEncryptorLocalContext(GeneralConstantsAndUtils.AES_256_GCM, LOCAL_KEY_FILE);

    @Override
    public String getPluginType() {
        return "Database";
    }

    /**
     * updating Database connection profiles file.
     */
    @Override
    public boolean updateAccountsPasswordsInAccountsXMLFile(String storedAgentEncryptionMode, Map<String, String> filesToAddToZip) throws IOException {
        System.out.println("Exporting the DB connection profiles.");
        //create a copy of CTMDB_accounts.xml file
        File updatedPasswordsAccountsXMLFile = changePasswordEncryptionGeneralCode.createAccountsFileCopy(GeneralConstantsAndUtils.DB_ACCOUNTS_XML_FILE_PATH,
                GeneralConstantsAndUtils.DB_UPDATED_PASSWORD_ACCOUNTS_FILE_PATH + "CTMDB_accounts.xml");
        //adding the DB connection profiles to exported zip folder
        filesToAddToZip.put("Database", GeneralConstantsAndUtils.DB_UPDATED_PASSWORD_ACCOUNTS_FILE_PATH + "CTMDB_accounts.xml");
        // The zip entry is added before conversion, so it is registered even when this returns
        // false.
        boolean convertAccountsPasswordsBoolean = convertAccountsPasswords(updatedPasswordsAccountsXMLFile, PassConvType.LOCAL_TO_GLOBAL);
        System.out.println("All DB connection profiles were successfully exported.");
        return convertAccountsPasswordsBoolean;
    }

    /**
     * importing Database connection profiles file.
     */
    @Override
    public boolean convertAccountsPasswords(File updatedPasswordsAccountsXMLFile, PassConvType passwordConversionType, String storedAgentEncryptionMode, String extractedFilesPath,
                                            Set<String> applicationTypesToBeUploadWhichHasAIDefinitionOnTargetAgent) {
        // Delegates to the two-argument form, so import uses the same per-account conversion and
        // in-place rewrite as export.
        return convertAccountsPasswords(updatedPasswordsAccountsXMLFile, passwordConversionType);
    }

    /**
     * Returns true only if at least one account was read, every one converted and the file
     * rewritten. Any exception, including the RuntimeException from a failed local decrypt or
     * encrypt, is caught, logged and turned into false.
     */
    public boolean convertAccountsPasswords(File updatedPasswordsAccountsXMLFile, PassConvType passwordConversionType) {
        try {
            Jaxb2Marshaller jaxb2Marshaller = getJaxb2Marshaller();
            Accounts accList;
            // The input stream is closed before the same file is reopened for writing below.
            try(FileInputStream fis = new FileInputStream(updatedPasswordsAccountsXMLFile)) {
                accList = (Accounts) jaxb2Marshaller.unmarshal(new StreamSource(fis));
            }
            // A file with no accounts is left untouched and reported as false, not as success.
            if (accList == null || accList.getAccount().isEmpty()) {
                logger.debug("The file " + updatedPasswordsAccountsXMLFile.getAbsolutePath() + " has no accounts, connection profile password values will not be changed");
                return false;
            }

            for (AccountDefinitionType account : accList.getAccount()) {
                updatePasswords(account, passwordConversionType);
                logger.debug("Encryption of password fields to global key was done successfully");
            }

            // Opening this stream truncates the file, so it comes only after all accounts have
            // converted; a conversion failure therefore leaves the original content intact.
            try(FileOutputStream fos = new FileOutputStream(updatedPasswordsAccountsXMLFile)) {
                jaxb2Marshaller.marshal(accList, new StreamResult(fos));
            }
        } catch (Exception e) {
            logger.error("Failed to handle passwords ", e);
            return false;
        }
        logger.debug("Finished updating secured data in " + updatedPasswordsAccountsXMLFile.getName());
        return true;
    }

    /**
     * A new marshaller is built on each call, bound to the classes in the databases data package,
     * with formatted output when writing.
     */
    public static Jaxb2Marshaller getJaxb2Marshaller() {
        Jaxb2Marshaller j2m = new Jaxb2Marshaller();
        Map<String, Object> props = new HashMap<>();
        props.put(javax.xml.bind.Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        j2m.setMarshallerProperties(props);
        j2m.setPackagesToScan("com.zaldetra.ctm.migration.data.databases");
        return j2m;
    }

    /**
     * Null accounts and null passwords are skipped. Blank passwords become an empty string through
     * the conversion methods. The same direction is applied to the account password and to every
     * SSIS package password.
     */
    private void updatePasswords(AccountDefinitionType account, PassConvType passwordConversionType) {
        if (account == null) {
            return;
        }
        logger.debug("Account exist, try to convert passwords");
        //get password and convert it
        String password = account.getPassword();
        if (password != null) {
            switch (passwordConversionType) {
                // When a local password decrypts to exactly this literal, it is written as an
                // empty string instead of being moved to the global key.
                case LOCAL_TO_GLOBAL -> account.setPassword(convertFromLocalToGlobalPasswordEmptyIfMatchValue(password, "bmc_rules"));
                case GLOBAL_TO_LOCAL -> account.setPassword(convertFromGlobalToLocalPassword(password));
            }
        }
        if (account.getSSIS() != null && account.getSSIS().getPackage() != null) {
            // Convert the password of each SSIS package
            account.getSSIS().getPackage().forEach(ssi -> {
                String ssiPassword = ssi.getPassword();
                if (ssiPassword != null) {
                    switch (passwordConversionType) {
                        case LOCAL_TO_GLOBAL -> ssi.setPassword(convertFromLocalToGlobalPasswordEmptyIfMatchValue(ssiPassword, "bmc_rules"));
                        case GLOBAL_TO_LOCAL -> ssi.setPassword(convertFromGlobalToLocalPassword(ssiPassword));
                    }
                }
            });
        }
    }

    /**
     * Blank input gives an empty string. Otherwise the password is decrypted once for the
     * comparison, and on no match it is decrypted again inside convertFromLocalToGlobalPassword.
     * For example, a local value whose plaintext equals value returns an empty string. value must
     * not be null.
     */
    public String convertFromLocalToGlobalPasswordEmptyIfMatchValue(String sourcePassword, String value) {
        if (StringUtils.isBlank(sourcePassword)) {
            return "";
        }
        logger.debug("Checking value to be converted");
        String decryptedValue = getLocalDecryptedValue(sourcePassword);
        if (value.equals(decryptedValue)) {
            return "";
        }
        return convertFromLocalToGlobalPassword(sourcePassword);
    }

    public String convertFromLocalToGlobalPassword(String sourcePassword) {
        if (StringUtils.isBlank(sourcePassword)) {
            return "";
        }
        logger.debug("Convert from localPasswordAlgorithm to globalPasswordAlgorithm");
        // Decrypts with the local contexts, then encrypts the plaintext with the global context.
        return AftEncryptor.encryptorGlobalContext.encrypt(getLocalDecryptedValue(sourcePassword));
    }

    public String convertFromGlobalToLocalPassword(String sourcePassword) {
        if (StringUtils.isBlank(sourcePassword)) {
            return "";
        }
        logger.debug("Convert from globalPasswordAlgorithm to localPasswordAlgorithm");
        // Decrypts with the global context, then re-encrypts the plaintext locally.
        return getLocalEncryptedValue(AftEncryptor.encryptorGlobalContext.decrypt(sourcePassword));
    }

    /**
     * A CBC failure is logged as an error even when GCM then succeeds. Only when both fail does
     * the RuntimeException escape to the caller.
     */
    private String getLocalDecryptedValue(String sourcePassword) {
        try {
            return encryptorLocalContextCBC.decrypt(sourcePassword);
        } catch (Exception e) {
            logger.error("Failed to decrypt the password using local key AES256CBC", e);
            try {
                return encryptorLocalContextGCM.decrypt(sourcePassword);
            } catch (Exception e1) {
                logger.error("Failed to decrypt the password using local key AES256GCM", e1);
                throw new RuntimeException("Failed to decrypt the password using local keys", e1);
            }
        }
    }

    private String getLocalEncryptedValue(String sourcePassword) {
        try {
            // The encrypted value is passed through the same context's unwrapEncryptedPassword, so
            // the stored form is whatever that method returns, not the raw output of encrypt.
            return encryptorLocalContextCBC.unwrapEncryptedPassword(encryptorLocalContextCBC.encrypt(sourcePassword));
        } catch (Exception e) {
            logger.error("Failed to encrypt the password using local key AES256CBC", e);
            try {
                return encryptorLocalContextGCM.unwrapEncryptedPassword(encryptorLocalContextGCM.encrypt(sourcePassword));
            } catch (Exception e1) {
                logger.error("Failed to encrypt the password using local key AES256GCM", e1);
                throw new RuntimeException("Failed to decrypt the password using local keys", e1);
            }
        }
    }

}
