/*
 * Runs the migration tool's export mode in a child JVM against a fresh copy of the sample agent
 * home for each test, then checks the printed messages and the single zip left in the agent's cm
 * folder. Zip entries are read into a name-sorted map. Password values are pulled out by regex and
 * decrypted with the key in data/keys/ctm_key.txt, so each assertion compares plain text. The
 * version tests edit exe/ctmdllver in their copy before running, which is one reason each test
 * copies its own agent home.
 */
package com.zaldetra.ctm.migration;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static com.zaldetra.ctm.migration.ToolRunner.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ExportJobsTest {

    /**
     * A new folder for each test, so every copied agent home starts with no zip; exportZip demands
     * exactly one zip, which leftovers from another test would break.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void noFlagsOrWrongPluginTypePrintUsage() throws Exception {
        File agent = copyAgentHome(temp.newFolder("agent1"));
        // Empty stdin and no arguments still have to end with exit code 0, since run asserts that,
        // while the usage text is printed.
        String output = run(agent, "");
        assertTrue(output, output.startsWith("Some parameters are missing or invalid."));
        assertTrue(output, output.contains("  lcpToCcp -export [-pluginType <FileTransfer, AI, or ALL>]"));

        // Database is not one of FileTransfer, AI or ALL, so the plugin-type check adds its own
        // line ahead of the usage.
        output = run(agent, "", "-export", "-pluginType", "Database");
        assertTrue(output, output.contains("Some parameters are missing or invalid.\n Wrong plugin type to be exported. "));
        assertTrue(output, output.contains("  lcpToCcp -import -path"));
    }

    @Test
    public void exportFileTransferReencryptsWithTheGlobalKey() throws Exception {
        File agent = copyAgentHome(temp.newFolder("agent1"));
        String output = run(agent, "", "-export", "-pluginType", "FileTransfer");
        File zip = exportZip(agent);
        // The success line names the zip by its full path under the agent's cm folder with the
        // platform separator, so the expected text is built from the zip actually found.
        assertTrue(output, output.contains("Exporting the File Transfer connection profiles.\nAll File Transfer connection profiles were successfully exported.\nThe "
                + new File(agent, "cm") + File.separator + zip.getName() + " file was successfully created."));

        Map<String, String> entries = unzip(zip);
        assertEquals(List.of("accounts.xml"), new ArrayList<>(entries.keySet()));
        List<String> plain = new ArrayList<>();
        // values matches both Password and SecretAccessKey elements in document order, and each
        // text is decrypted with the exported global key.
        for (String value : values(entries.get("accounts.xml"), "Password|SecretAccessKey")) {
            plain.add(decrypt(value, key(agent, "data/keys/ctm_key.txt")));
        }
        // bmc_rules becomes empty, PLAIN: values are encrypted too
        assertEquals(List.of("ftpPass1", "sftpPass2", "", "plainPass4", "s3Secret3"), plain);
        // A Name element holding timeout must still be present after the password fields are
        // re-encrypted.
        assertTrue(entries.get("accounts.xml").contains("<Name>timeout</Name>"));
    }

    @Test
    public void exportAIReencryptsThePasswordFieldsOfEachType() throws Exception {
        File agent = copyAgentHome(temp.newFolder("agent1"));
        String output = run(agent, "", "-export", "-pluginType", "AI");
        assertTrue(output, output.contains("Exporting the Application Integrator connection profiles.\nAll Application Integrator connection profiles were successfully exported."));

        Map<String, String> entries = unzip(exportZip(agent));
        assertEquals(List.of("AIPasswordFields.json", "cm_accounts.xml"), new ArrayList<>(entries.keySet()));
        // All whitespace is removed so the check does not depend on how the JSON is indented.
        String json = entries.get("AIPasswordFields.json").replaceAll("\\s", "");
        assertTrue(json, json.contains("\"AIRestCall\":[\"Password\"]") && json.contains("\"AIDbQuery\":[\"DbPassword\",\"AI_RUNAS_PASS\"]"));
        List<String> plain = new ArrayList<>();
        // The alternation sits inside the Name attribute, so only properties named Password,
        // DbPassword or AI_RUNAS_PASS are read, in document order across both AI types.
        for (String value : values(entries.get("cm_accounts.xml"), "Property Name=\"(?:Password|DbPassword|AI_RUNAS_PASS)\"")) {
            plain.add(decrypt(value, key(agent, "data/keys/ctm_key.txt")));
        }
        assertEquals(List.of("restPass1", "dbPass1", "runAsPass1", "dbPass2"), plain);
    }

    @Test
    public void exportAllSkipsAPluginOlderThan9_0_21() throws Exception {
        File agent = copyAgentHome(temp.newFolder("agent1"));
        File ctmdllver = new File(agent, "exe/ctmdllver");
        // The spaces around the version keep the replace to that one token; per the message
        // checked below, it is the AI version that turns into 9.0.20.300.
        Files.writeString(ctmdllver.toPath(), Files.readString(ctmdllver.toPath()).replace(" 9.0.21.100 ", " 9.0.20.300 "));

        // With no -pluginType both plugins are considered; AI is skipped for its version while
        // File Transfer still exports, so the zip holds only accounts.xml.
        String output = run(agent, "", "-export");
        assertTrue(output, output.contains("AI version is 9.0.20.300 , smaller than 9.0.21"));
        assertTrue(output, output.contains("All File Transfer connection profiles were successfully exported."));
        assertEquals(List.of("accounts.xml"), new ArrayList<>(unzip(exportZip(agent)).keySet()));
    }

    @Test
    public void exportAllTakesAPluginOfVersion10OrAShortVersion() throws Exception {
        File agent = copyAgentHome(temp.newFolder("agent1"));
        File ctmdllver = new File(agent, "exe/ctmdllver");
        Files.writeString(ctmdllver.toPath(), Files.readString(ctmdllver.toPath()).replace(" 9.0.21.100 ", " 10.0.00.100 ").replace(" 9.0.21.200 ", " 9.1 "));

        String output = run(agent, "", "-export");
        assertTrue(output, output.contains("All Application Integrator connection profiles were successfully exported."));
        assertTrue(output, output.contains("All File Transfer connection profiles were successfully exported."));
        // unzip returns a TreeMap, so the expected entry names are listed in alphabetical order.
        assertEquals(List.of("AIPasswordFields.json", "accounts.xml", "cm_accounts.xml"), new ArrayList<>(unzip(exportZip(agent)).keySet()));
    }
}
