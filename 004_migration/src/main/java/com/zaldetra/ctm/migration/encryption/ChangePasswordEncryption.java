/*
 * Contract for plugin services that convert connection-profile passwords between local and global
 * encryption, either by exporting a converted accounts XML copy into a bundle or by converting an
 * extracted accounts file.
 */
package com.zaldetra.ctm.migration.encryption;

import com.zaldetra.ctm.migration.data.PassConvType;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

public interface ChangePasswordEncryption {
    String getPluginType();
    boolean updateAccountsPasswordsInAccountsXMLFile(String storedAgentEncryptionMode, Map<String, String> filesToAddToZip) throws IOException;

    boolean convertAccountsPasswords(File cmAccountXmlFile, PassConvType passwordConversionType, String storedAgentEncryptionMode, String extractedFilesPath, Set<String> applicationTypesToBeUploadWhichHasAIDefinitionOnTargetAgent);
}
