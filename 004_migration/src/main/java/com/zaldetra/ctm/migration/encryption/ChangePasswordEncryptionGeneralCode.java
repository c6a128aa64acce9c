/*
 * Creates the working copy of an accounts XML file that password conversion then rewrites, so
 * conversion changes the copy instead of the source. It creates any missing parent directories of
 * the target and overwrites an earlier copy.
 */
package com.zaldetra.ctm.migration.encryption;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ChangePasswordEncryptionGeneralCode {
    private final Logger logger = LoggerFactory.getLogger(ChangePasswordEncryptionGeneralCode.class);

    /**
     * Returns the copy as a File, or null when the source does not exist or copying fails. Neither
     * case throws to the caller.
     */
    public File createAccountsFileCopy(String accountsXMLFileName, String updatedPasswordsAccountsFileName) {
        logger.debug(System.lineSeparator() + "Start updating secured data in " + accountsXMLFileName);
        File accountsXMLFile = new File(accountsXMLFileName);
        File updatedPasswordsAccountsXMLFile = null;

        if (accountsXMLFile.exists()) {
            //create a copy of the XML file - the updated passwords to be written to this file
            Path updatedPasswordsAccountsFilePath = Paths.get(updatedPasswordsAccountsFileName);

            try {
                logger.debug("Copy " + accountsXMLFile + " to " + updatedPasswordsAccountsFileName);
                Path parentDirectory = updatedPasswordsAccountsFilePath.getParent();
                // getParent is null for a bare file name. The copy then goes to the working
                // directory with no directories created.
                if (parentDirectory != null) {
                    Files.createDirectories(parentDirectory);
                }
                // REPLACE_EXISTING lets a repeated run overwrite an existing copy instead of
                // failing with FileAlreadyExistsException.
                Files.copy(accountsXMLFile.toPath(), updatedPasswordsAccountsFilePath, StandardCopyOption.REPLACE_EXISTING);
                updatedPasswordsAccountsXMLFile = new File(updatedPasswordsAccountsFileName);
            } catch (IOException e) {
                logger.error("Failed to copy accounts file " + accountsXMLFile.toPath(), e);
            }
        } else {
            logger.debug("The file " + accountsXMLFile.getAbsolutePath() + " does not exist , connection profile password values will not be changed");
        }

        return updatedPasswordsAccountsXMLFile;
    }
}
