/*
 * Runs the migration tool's XMLFieldDecryptor, XmlReaderForAIJobDefinitions and
 * FilesZipHandlerExtractImpl directly against a copy of an agent home in a class-wide temporary
 * folder. Each test writes a small input, calls one method and checks the file, map or folder it
 * leaves, using the ToolRunner helpers to read element values and to decrypt with the agent's
 * global key file.
 */
package com.zaldetra.ctm.migration;

import com.zaldetra.ctm.migration.data.PassConvType;
import com.zaldetra.ctm.migration.encryption.XMLFieldDecryptor;
import com.zaldetra.ctm.migration.encryptor.EncryptorOldLocalContext;
import com.zaldetra.ctm.migration.encryptor.EncryptorStrategy;
import com.zaldetra.ctm.migration.utils.FilesZipHandlerExtractImpl;
import com.zaldetra.ctm.migration.utils.GeneralConstantsAndUtils;
import com.zaldetra.ctm.migration.utils.XmlReaderForAIJobDefinitions;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static com.zaldetra.ctm.migration.ToolRunner.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** In-process rules; the tool's paths are fixed when its classes load, so cm.home is set first. */
public class ConversionRulesTest {

    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();
    private static File agent;

    /**
     * Runs once before any test, so the home properties are set when the tool's classes first
     * load; agent keeps the copied home for the key file and extraction folder paths.
     */
    @BeforeClass
    public static void setAgentHome() throws Exception {
        agent = copyAgentHome(temp.newFolder("agent"));
        System.setProperty("controlm.home", agent.getPath());
        System.setProperty("cm.home", new File(agent, "cm").getPath());
    }

    /**
     * One account of type T with a User field and a Pw field; %s takes the password value under
     * test.
     */
    private static final String ACCOUNTS = "<Accounts><Account Name=\"a\" Type=\"T\"><Property Name=\"User\">u</Property>"
            + "<Property Name=\"Pw\">%s</Property></Account></Accounts>";

    @Test
    public void olderAgentsKeepAIPasswordsInTheFixedIvCbcForm() throws Exception {
        EncryptorOldLocalContext local = new EncryptorOldLocalContext(new EncryptorStrategy.AESCBC_AgentEncryptor(), GeneralConstantsAndUtils.GENERAL_LOCAL_KEY);
        // Uses the same local context XMLFieldDecryptor builds for a non-GCM mode, so the file
        // holds what an older agent would write.
        String localValue = local.encrypt("secret1");
        File cmAccounts = temp.newFile();
        Files.writeString(cmAccounts.toPath(), String.format(ACCOUNTS, localValue));
        Set<String> types = new HashSet<>();

        // Only Pw is listed for type T, so User must come through as u, unchanged.
        assertTrue(new XMLFieldDecryptor().readXMLFile(cmAccounts, PassConvType.LOCAL_TO_GLOBAL, Map.of("T", List.of("Pw")), "AES256CBC", types));
        assertEquals(Set.of("T"), types);
        String xml = Files.readString(cmAccounts.toPath());
        assertEquals(List.of("u"), values(xml, "Property Name=\"User\""));
        assertEquals("secret1", decrypt(values(xml, "Property Name=\"Pw\"").get(0), key(agent, "data/keys/ctm_key.txt")));

        // Converting back must give the exact first cipher text: with a fixed IV the same text and
        // key always give the same result.
        assertTrue(new XMLFieldDecryptor().readXMLFile(cmAccounts, PassConvType.GLOBAL_TO_LOCAL, Map.of("T", List.of("Pw")), "AES256CBC", types));
        assertEquals(List.of(localValue), values(Files.readString(cmAccounts.toPath()), "Property Name=\"Pw\""));
    }

    @Test
    public void aPasswordThatDoesNotDecryptLeavesTheFileAsItWas() throws Exception {
        File cmAccounts = temp.newFile();
        Files.writeString(cmAccounts.toPath(), String.format(ACCOUNTS, "bm90IGVuY3J5cHRlZA=="));
        byte[] before = Files.readAllBytes(cmAccounts.toPath());

        // In GCM mode the global decrypt of Pw throws, readXMLFile catches it before the transform
        // writes anything and returns false, so the bytes stay identical.
        assertFalse(new XMLFieldDecryptor().readXMLFile(cmAccounts, PassConvType.GLOBAL_TO_LOCAL, Map.of("T", List.of("Pw")), "AES256GCM", new HashSet<>()));
        assertArrayEquals(before, Files.readAllBytes(cmAccounts.toPath()));
    }

    @Test
    public void anUnreadableJobTypeDefinitionGivesNoFields() throws Exception {
        File definition = temp.newFile("Broken.xml");
        // The truncated XML fails to parse, so the error is logged and the empty map returned.
        Files.writeString(definition.toPath(), "<JobType DisplayName=");
        assertEquals(Map.of(), new XmlReaderForAIJobDefinitions().readXmlForAIJobDefinitions(definition.getPath()));
    }

    @Test
    public void extractionReplacesTheFilesOfAnEarlierImport() throws Exception {
        File zip = temp.newFile("export.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("accounts.xml"));
            out.write("<Accounts/>".getBytes());
        }
        // A file from an earlier import sits in the extraction folder, agent/cm/MigrationUtil,
        // derived from the cm.home set above.
        File earlier = new File(agent, "cm/MigrationUtil/cm_accounts.xml");
        earlier.getParentFile().mkdirs();
        Files.writeString(earlier.toPath(), "<Accounts/>");

        String folder = new FilesZipHandlerExtractImpl().extractZippedFile(zip.getPath());
        assertEquals(new File(agent, "cm/MigrationUtil").getPath() + File.separator, folder);
        // Only the zip's entry is left, which shows the folder was cleared before extracting.
        assertArrayEquals(new String[] {"accounts.xml"}, new File(folder).list());
        // A missing zip fails on open and gives the empty string.
        assertEquals("", new FilesZipHandlerExtractImpl().extractZippedFile(new File(agent, "missing.zip").getPath()));
    }
}
