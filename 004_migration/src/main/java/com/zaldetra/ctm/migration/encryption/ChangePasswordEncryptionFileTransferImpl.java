/*
 * Converts the password fields of the File Transfer accounts XML between local and global
 * encryption. On export, updateAccountsPasswordsInAccountsXMLFile copies the accounts file,
 * records the copy's path for the zip, then runs the three-argument convertAccountsPasswords with
 * LOCAL_TO_GLOBAL. The interface overload delegates to that same method. It unmarshals the copy
 * with JAXB, rewrites each host's @PasswordField values through reflection, and marshals the
 * result back over the same file. Local-key contexts come from AftEncryptor, built from the stored
 * agent encryption mode and the local key file path.
 */
package com.zaldetra.ctm.migration.encryption;

import com.zaldetra.ctm.migration.annotations.PasswordField;
import com.zaldetra.ctm.migration.data.AccountDefinitionType;
import com.zaldetra.ctm.migration.data.Accounts;
import com.zaldetra.ctm.migration.data.mft.CtmaftHostTyp;
import com.zaldetra.ctm.migration.data.PassConvType;
import com.zaldetra.ctm.migration.encryptor.AftEncryptor;
import com.zaldetra.ctm.migration.utils.GeneralConstantsAndUtils;
import com.google.common.base.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;
import org.springframework.stereotype.Service;

@Service("FileTransfer")
public class ChangePasswordEncryptionFileTransferImpl implements ChangePasswordEncryption {
    @Autowired
    ChangePasswordEncryptionGeneralCode changePasswordEncryptionGeneralCode;

    private final Logger logger = LoggerFactory.getLogger(ChangePasswordEncryptionFileTransferImpl.class);

    @Override
    public String getPluginType() {
        return GeneralConstantsAndUtils.PLUGIN_TYPE_MFT;
    }

    @Override
    public boolean updateAccountsPasswordsInAccountsXMLFile(String storedAgentEncryptionMode, Map<String, String> filesToAddToZip) throws IOException {
        System.out.println("Exporting the File Transfer connection profiles.");
        // createAccountsFileCopy returns null when the source is missing or the copy fails. In
        // that case opening the stream in the conversion throws, and the conversion returns false.
        File updatedPasswordsAccountsXMLFile = changePasswordEncryptionGeneralCode.createAccountsFileCopy(GeneralConstantsAndUtils.MFT_ACCOUNTS_XML_FILE_PATH, GeneralConstantsAndUtils.MFT_UPDATED_PASSWORD_ACCOUNTS_FILE_PATH + GeneralConstantsAndUtils.MFT_ACCOUNTS_FILE);
        // The path goes into the map before conversion runs, whatever the conversion result turns
        // out to be.
        filesToAddToZip.put("FileTransfer", GeneralConstantsAndUtils.MFT_UPDATED_PASSWORD_ACCOUNTS_FILE_PATH + GeneralConstantsAndUtils.MFT_ACCOUNTS_FILE);//add the path of the accounts.xml copy with global passwords
        boolean convertAccountsPasswordsBoolean = convertAccountsPasswords(updatedPasswordsAccountsXMLFile, PassConvType.LOCAL_TO_GLOBAL, storedAgentEncryptionMode);
        System.out.println("All File Transfer connection profiles were successfully exported.");
        return convertAccountsPasswordsBoolean;
    }


    @Override
    public boolean convertAccountsPasswords(File updatedPasswordsAccountsXMLFile, PassConvType passwordConversionType, String storedAgentEncryptionMode, String extractedFilesPath, Set<String> applicationTypesToBeUploadWhichHasAIDefinitionOnTargetAgent) {
        // The extracted files path and the application-type set are not used for File Transfer.
        return convertAccountsPasswords(updatedPasswordsAccountsXMLFile, passwordConversionType, storedAgentEncryptionMode);
    }

    /**
     * Returns false when the file has no accounts or any step throws, and true once the file has
     * been rewritten. The input stream is closed before the output stream opens, so the same path
     * serves as both source and target.
     */
    public boolean convertAccountsPasswords(File updatedPasswordsAccountsXMLFile, PassConvType passwordConversionType, String storedAgentEncryptionMode) {
        try {
            Jaxb2Marshaller jaxb2Marshaller = getJaxb2Marshaller();
            Accounts accList = null;

            try (FileInputStream fis = new FileInputStream(updatedPasswordsAccountsXMLFile)) {
                accList = (Accounts) jaxb2Marshaller.unmarshal(new StreamSource(fis));
            }

            // An empty account list returns early and leaves the copy exactly as it was copied.
            if (accList == null || accList.getAccount().isEmpty()) {
                logger.debug("The file " + updatedPasswordsAccountsXMLFile.getAbsolutePath() + " has no accounts, connection profile password values will not be changed");
                return false;
            }

            // Both hosts of each account are converted. A null host is skipped inside
            // updateAccountHostPassword.
            for (AccountDefinitionType account : accList.getAccount()) {
                updateAccountHostPassword(account.getHost1(), passwordConversionType, storedAgentEncryptionMode);
                updateAccountHostPassword(account.getHost2(), passwordConversionType, storedAgentEncryptionMode);
                logger.debug("Encryption of password fields to global key was done successfully");
            }

            // FileOutputStream truncates the file, so the marshalled accounts replace the previous
            // content completely.
            try (FileOutputStream fos = new FileOutputStream(updatedPasswordsAccountsXMLFile)) {
                jaxb2Marshaller.marshal(accList, new StreamResult(fos));
            }
        } catch (Exception e) {
            // Any exception from unmarshalling, decryption, reflection or writing ends up here and
            // is reported as false.
            logger.error("Failed to restore backup file ", e);
            return false;
        }
        logger.debug("Finished updating secured data in " + updatedPasswordsAccountsXMLFile.getName());

        return true;
    }

    /**
     * Binds every JAXB type under com.zaldetra.ctm.migration and writes indented XML.
     */
    public static Jaxb2Marshaller getJaxb2Marshaller() {
        // A new marshaller is built on each call. The conversion uses one instance for both
        // reading and writing the same file.
        Jaxb2Marshaller j2m = new Jaxb2Marshaller();
        Map<String, Object> props = new HashMap<>();
        props.put(javax.xml.bind.Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        j2m.setMarshallerProperties(props);
        j2m.setPackagesToScan("com.zaldetra.ctm.migration");
        return j2m;
    }

    private void updateAccountHostPassword(CtmaftHostTyp host, PassConvType passwordConversionType, String storedAgentEncryptionMode) {
        if (host == null) {
            return;
        }

        logger.debug("Host exist, try to convert passwords");

        // getDeclaredFields returns only fields declared in CtmaftHostTyp itself, not inherited
        // ones.
        final Field[] passwordFields = CtmaftHostTyp.class.getDeclaredFields();
        Arrays.stream(passwordFields)
                .filter(field -> field.isAnnotationPresent(PasswordField.class))
                .forEach(field -> {
                    try {
                        // If a password field has no @XmlElement, getAnnotation returns null. The
                        // NullPointerException is not caught here, so it ends the whole conversion
                        // with false.
                        String xmlElementName = field.getAnnotation(XmlElement.class).name();

                        Method getMethod = host.getClass().getMethod("get" + xmlElementName);
                        String encryptedPassword = (String) getMethod.invoke(host);

                        // Null or empty values are left untouched, so absent passwords stay
                        // absent.
                        if (!Strings.isNullOrEmpty(encryptedPassword)) {
                            logger.debug("Encrypt field: " + field.getName());
                            Method setMethod = host.getClass().getMethod("set" + xmlElementName, String.class);

                            switch (passwordConversionType) {
                                case LOCAL_TO_GLOBAL:
                                    logger.debug("Convert password from local to global");
                                    // On export, a value that decrypts to the fixed marker string
                                    // is written as empty instead of being converted.
                                    setMethod.invoke(host, convertFromLocalToGlobalPasswordEmptyIfMatchValue(encryptedPassword, "bmc_rules", storedAgentEncryptionMode));
                                    break;
                                case GLOBAL_TO_LOCAL:
                                    logger.debug("Convert password from global to local");
                                    setMethod.invoke(host, convertFromGlobalToLocalPassword(encryptedPassword, storedAgentEncryptionMode));
                                    break;
                                // Any other conversion type leaves the field unchanged.
                                default:
                                    logger.debug("Wrong conversion type");
                            }
                        }
                    } catch (NoSuchMethodException e) {
                        // A missing getter or setter for the element name is only logged, and the
                        // field keeps its value.
                        logger.error(e.toString());
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        logger.error("Failed to invoke method by reflection: " + e.toString());
                    }
                });
    }

    /**
     * Check if the decrypted source value is the same as the given check value,
     * If yes -> return empty string , if not convert source value - from local to global password format
     */
    public String convertFromLocalToGlobalPasswordEmptyIfMatchValue(String sourcePassword, String value, String storedAgentEncryptionMode) {
        // Whitespace-only input also yields an empty string without calling the encryptor.
        if (StringUtils.isBlank(sourcePassword)) {
            return "";
        }
        logger.debug("Checking value to be converted");
        // Values that go on to conversion are decrypted twice: once here for the comparison and
        // again inside convertFromLocalToGlobalPassword.
        String decryptedValue = AftEncryptor.getEncryptorLocalContext(storedAgentEncryptionMode, GeneralConstantsAndUtils.AFT_LOCAL_KEY_FILE_PATH + GeneralConstantsAndUtils.LOCAL_KEY).decrypt(sourcePassword);
        // The comparison is exact and case-sensitive. A null decryption result simply fails to
        // match.
        if (value.equals(decryptedValue)) {
            return "";
        }
        return convertFromLocalToGlobalPassword(sourcePassword, storedAgentEncryptionMode);

    }

    /**
     * Convert from localPasswordAlgorithm to globalPasswordAlgorithm
     */
    public String convertFromLocalToGlobalPassword(String sourcePassword, String storedAgentEncryptionMode) {
        if (StringUtils.isBlank(sourcePassword)) {
            return "";
        }
        logger.debug("Convert from localPasswordAlgorithm to globalPasswordAlgorithm");
        // Decrypts with the local context for the stored mode, then re-encrypts the plaintext with
        // the shared global context.
        return AftEncryptor.encryptorGlobalContext.encrypt(
                AftEncryptor.getEncryptorLocalContext(storedAgentEncryptionMode, GeneralConstantsAndUtils.AFT_LOCAL_KEY_FILE_PATH + GeneralConstantsAndUtils.LOCAL_KEY).decrypt(sourcePassword));
    }

    /**
     * Convert from globalPasswordAlgorithm to localPasswordAlgorithm
     */
    public String convertFromGlobalToLocalPassword(String sourcePassword, String storedAgentEncryptionMode) {
        if (StringUtils.isBlank(sourcePassword)) {
            return "";
        }
        logger.debug("Convert from globalPasswordAlgorithm to localPasswordAlgorithm");
        // The reverse order: decrypt with the global context, then encrypt with the local context
        // for the stored mode.
        return AftEncryptor.getEncryptorLocalContext(storedAgentEncryptionMode, GeneralConstantsAndUtils.AFT_LOCAL_KEY_FILE_PATH + GeneralConstantsAndUtils.LOCAL_KEY).encrypt(
                AftEncryptor.encryptorGlobalContext.decrypt(sourcePassword));
    }
}
