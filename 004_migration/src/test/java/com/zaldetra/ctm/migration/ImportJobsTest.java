/*
 * Checks the tool's import mode. One export zip is made from agent1 once for the whole class. Each
 * test imports it into a fresh agent2 copy, with profiles sent to an api object that is created
 * before each test and stopped after it. importZip supplies the url on that object's port, the
 * token, and the server and agent names, and lets a test add flags such as -cpnp or -d.
 * importZipAnswering also runs a callback at the first overwrite prompt. Assertions read the
 * uploaded profiles back per type from the api object and compare local files byte by byte.
 */
package com.zaldetra.ctm.migration;

import com.zaldetra.ctm.stubs.ccpapi.CcpApiStandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static com.zaldetra.ctm.migration.ToolRunner.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class ImportJobsTest {

    /**
     * Type keys under which api.getProfiles returns uploaded profiles; each AI key carries the
     * type's display name after the colon, as the tool's messages do.
     */
    private static final String FT = "FileTransfer";
    private static final String REST = "ApplicationIntegrator:REST Call";
    private static final String DB = "ApplicationIntegrator:DB Query";

    /**
     * The zip in this folder is shared by every test, so a test whose import could delete it with
     * -d TRUE has to either work on a copy or expect the import to fail.
     */
    @ClassRule
    public static TemporaryFolder exported = new TemporaryFolder();
    /**
     * Static and reassigned by zipIsDeletedWithDTrueOnlyAfterASuccessfulImport, which points it
     * back in a finally block so later tests see the shared zip again.
     */
    private static File exportZip;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private File agent;
    private CcpApiStandIn api;

    @BeforeClass
    public static void exportFromAgent1() throws Exception {
        File agent1 = copyAgentHome(exported.newFolder("agent1"));
        run(agent1, "", "-export");
        exportZip = exportZip(agent1);
    }

    @Before
    public void startApiForAgent2() throws Exception {
        agent = copyAgentHome(temp.newFolder("agent2"));
        // Created anew for each test, so profiles uploaded in one test are not seen by the next;
        // token1 matches the -token that importZip passes, and wrongTokenFailsAndKeepsTheZip
        // passes a different one.
        api = new CcpApiStandIn(0, "token1", agent.getPath());
    }

    @After
    public void stopApi() {
        // Runs after every test, including failed ones, so the next test's api object starts
        // clean.
        api.stop();
    }

    private String importZip(String stdin, String... extraArgs) throws Exception {
        return importZipAnswering(null, stdin, extraArgs);
    }

    /**
     * The fixed arguments come first and the extras are appended, so a test can add -cpnp or -d
     * but keeps the same target and token.
     */
    private String importZipAnswering(Runnable atPrompt, String stdin, String... extraArgs) throws Exception {
        List<String> args = new ArrayList<>(List.of("-import", "-path", exportZip.getPath(), "-url", "http://127.0.0.1:" + api.getPort(),
                "-token", "token1", "-ctm", "srv1", "-agent", "agent2"));
        args.addAll(List.of(extraArgs));
        return runAnswering(agent, atPrompt, stdin, args.toArray(new String[0]));
    }

    @Test
    public void importUploadsEveryTypeAndRestoresTheLocalFiles() throws Exception {
        // Both local accounts files are read before the import so the test can prove they are byte
        // for byte the same afterwards.
        byte[] accounts = Files.readAllBytes(new File(agent, "cm/AFT/data/accounts.xml").toPath());
        byte[] cmAccounts = Files.readAllBytes(new File(agent, "cm/AI/data/cm_accounts.xml").toPath());

        String output = importZip("");
        assertTrue(output, output.contains("Importing the File Transfer connection profiles.\nAll File Transfer connection profiles were successfully imported. "));
        assertTrue(output, output.contains("Application Integrator connection profiles of type REST Call were successfully imported."));
        assertTrue(output, output.contains("Application Integrator connection profiles of type DB Query were successfully imported."));
        // Each type receives only its own profiles: two File Transfer, one REST Call and two DB
        // Query.
        assertEquals(List.of("ftp_to_sftp", "s3_bucket"), new ArrayList<>(api.getProfiles(FT).keySet()));
        assertEquals(List.of("rest_prod"), new ArrayList<>(api.getProfiles(REST).keySet()));
        assertEquals(List.of("db_main", "db_report"), new ArrayList<>(api.getProfiles(DB).keySet()));
        assertArrayEquals(accounts, Files.readAllBytes(new File(agent, "cm/AFT/data/accounts.xml").toPath()));
        assertArrayEquals(cmAccounts, Files.readAllBytes(new File(agent, "cm/AI/data/cm_accounts.xml").toPath()));

        // what was uploaded holds the passwords under the target's local keys again
        List<String> plain = new ArrayList<>();
        // File Transfer values arrive wrapped as ENC(...); the regex strips the wrapper before
        // decrypting with cm/AFT/data/Keys/local.key.
        for (String value : values(api.getProfiles(FT).get("ftp_to_sftp"), "Password")) {
            plain.add(decrypt(value.replaceAll("^ENC\\((.*)\\)$", "$1"), key(agent, "cm/AFT/data/Keys/local.key")));
        }
        assertEquals(List.of("ftpPass1", "sftpPass2"), plain);
        // REST Call values carry a !AES256GCM@agent_local! prefix instead and decrypt with
        // data/keys/local.key, a different file from the File Transfer key.
        String restPassword = values(api.getProfiles(REST).get("rest_prod"), "Property Name=\"Password\"").get(0);
        assertEquals("restPass1", decrypt(restPassword.replace("!AES256GCM@agent_local!", ""), key(agent, "data/keys/local.key")));
        // Without -d the zip stays in place after a successful import.
        assertTrue(exportZip.exists());
    }

    @Test
    public void existingProfilesAreSkippedOverwrittenOrAskedFor() throws Exception {
        // The first import fills the api object so every profile already exists later on; ft and
        // rest keep that first upload for comparison.
        importZip("");
        Map<String, String> ft = api.getProfiles(FT);
        Map<String, String> rest = api.getProfiles(REST);

        // -cpnp answers every conflict up front, so no prompt is shown and nothing is replaced.
        String output = importZip("", "-cpnp", "skip");
        assertFalse(output, output.contains("Skip or overwrite?"));
        assertEquals(ft, api.getProfiles(FT));

        // Upper-case OVERWRITE is accepted just as lower-case skip was.
        importZip("", "-cpnp", "OVERWRITE");
        assertNotEquals(ft.get("ftp_to_sftp"), api.getProfiles(FT).get("ftp_to_sftp"));
        assertNotEquals(rest.get("rest_prod"), api.getProfiles(REST).get("rest_prod"));

        ft = api.getProfiles(FT);
        rest = api.getProfiles(REST);
        Map<String, String> db = api.getProfiles(DB);
        // Answers in order: x is rejected with Wrong input and the prompt repeats, O overwrites
        // ftp_to_sftp, S skips s3_bucket, and SA answers the prompt for rest_prod.
        output = importZip("x\nO\nS\nSA\n");
        assertTrue(output, output.contains("The \"ftp_to_sftp\" centralized connection profile already exists. Skip or overwrite?\n"
                + "<S> Skip, <O> Overwrite, <SA> Skip All, <OA> Overwrite All\nWrong input\n"));
        assertNotEquals(ft.get("ftp_to_sftp"), api.getProfiles(FT).get("ftp_to_sftp"));
        assertEquals(ft.get("s3_bucket"), api.getProfiles(FT).get("s3_bucket"));
        // SA skips the rest of its type and every later type
        assertEquals(rest, api.getProfiles(REST));
        assertEquals(db, api.getProfiles(DB));
    }

    @Test
    public void aiTypesUndefinedOrDefinedOtherwiseOnTheTargetAreNotUploaded() throws Exception {
        // Files.delete fails on a non-empty directory, so the files go first; without the folder,
        // DB Query has no definition on the target.
        File dbQuery = new File(agent, "cm/AI/apps-repo/AIDbQuery");
        for (File file : dbQuery.listFiles()) {
            Files.delete(file.toPath());
        }
        Files.delete(dbQuery.toPath());
        File restCall = new File(agent, "cm/AI/apps-repo/AIRestCall/AIRestCall.xml");
        // Making the User field a password changes AIRestCall's password fields from the exported
        // AIPasswordFields.json, which lists only Password for that type.
        Files.writeString(restCall.toPath(), Files.readString(restCall.toPath()).replace("\"User\" Type=\"text\"", "\"User\" Type=\"password\""));

        String output = importZip("");
        assertTrue(output, output.contains("Application type AIDbQuery doesn't have definition on "));
        assertTrue(output, output.contains(" SaaS Agent, thus will not be uploaded to centralized connection profiles:\nAIRestCall"));
        // Both AI types are refused, so no AI import starts, while File Transfer still uploads its
        // two profiles.
        assertFalse(output, output.contains("Importing the Application Integrator"));
        assertTrue(api.getProfiles(REST).isEmpty() && api.getProfiles(DB).isEmpty());
        assertEquals(2, api.getProfiles(FT).size());
    }

    @Test
    public void zipIsDeletedWithDTrueOnlyAfterASuccessfulImport() throws Exception {
        // Works on a copy in this test's own folder because -d TRUE deletes the zip it imports.
        File copy = new File(temp.getRoot(), exportZip.getName());
        Files.copy(exportZip.toPath(), copy.toPath());
        exportZip = copy;
        try {
            importZip("", "-d", "TRUE");
            assertFalse(copy.exists());

            // the existing profiles are deleted, then their second convert fails
            Files.copy(new File(exported.getRoot(), "agent1/cm/" + copy.getName()).toPath(), copy.toPath());
            File accounts = new File(agent, "cm/AFT/data/accounts.xml");
            // The tool waits at its first overwrite prompt while accounts.xml is deleted, and only
            // then is OA written, so the file is gone for the rest of the import.
            String output = importZipAnswering(accounts::delete, "OA\n", "-d", "TRUE");
            assertTrue(output, output.contains("There is failure in importing File Transfer connection profiles. "));
            assertTrue(api.getProfiles(FT).isEmpty());
            assertTrue(copy.exists());

            // no local File Transfer accounts file to back up on the target
            Files.delete(accounts.toPath());
            // SKIP avoids any prompt, so stdin can stay empty; the zip has to survive here too.
            importZip("", "-cpnp", "SKIP", "-d", "TRUE");
            assertTrue(copy.exists());
        } finally {
            // Points the static field back at the shared zip whatever happened, since the copy may
            // have been deleted.
            exportZip = new File(exported.getRoot(), "agent1/cm/" + copy.getName());
        }
    }

    @Test
    public void missingParametersAreNamed() throws Exception {
        // Only -url and -ctm are given; the message lists each missing parameter on its own line,
        // path then token then host, before the usage.
        String output = run(agent, "", "-import", "-url", "http://127.0.0.1:1", "-ctm", "srv1");
        assertTrue(output, output.startsWith("Some parameters are missing or invalid.\n No path for input zip file was provided\n"
                + " No agent token was provided\n No name of host or alias of "));
        assertTrue(output, output.contains("  lcpToCcp -import -path"));
    }

    @Test
    public void wrongTokenFailsAndKeepsTheZip() throws Exception {
        // The token differs from token1, so uploads of every type fail; -d TRUE is passed to show
        // the shared zip is kept on failure.
        String output = run(agent, "", "-import", "-path", exportZip.getPath(), "-url", "http://127.0.0.1:" + api.getPort(),
                "-token", "wrong", "-ctm", "srv1", "-agent", "agent2", "-d", "TRUE");
        // The log path in the message is canonical, lcpToCcp.log under the agent's proclog folder.
        assertTrue(output, output.contains("There is failure in importing File Transfer connection profiles. \nMore details can be found at "
                + new File(agent, "proclog").getCanonicalPath() + File.separator + "lcpToCcp.log"));
        assertTrue(output, output.contains("There is failure in importing Application Integrator connection profiles of type REST Call"));
        assertTrue(api.getProfiles(FT).isEmpty());
        assertTrue(exportZip.exists());
    }
}
