/*
 * Helpers shared by the migration tests. copyAgentHome copies the agent home kept under stubs into
 * a test folder. runAnswering starts LcpMigrationToolApplication in a child JVM on that copy, and
 * asserts exit code 0. exportZip, unzip, values, decrypt and key then read back what the tool
 * wrote. A test copies a home first, runs the tool on it, then inspects the zip or files.
 */
package com.zaldetra.ctm.migration;

import com.zaldetra.ctm.crypto.encryption.stringEncryptor.AES256GCM;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;

/** Copies the stand-in agent home and runs the tool on it the way lcpToCcp does, in its own JVM. */
class ToolRunner {

    /**
     * Taken relative to the basedir system property when it is set, else to the working directory.
     */
    static final File STUB_AGENT_HOME = new File(System.getProperty("basedir", "."), "../stubs/agent-home");

    static File copyAgentHome(File target) throws IOException {
        Path source = STUB_AGENT_HOME.toPath();
        try (Stream<Path> paths = Files.walk(source)) {
            // The walk is collected before copying; Files.walk yields a directory before its
            // contents, so each parent folder exists by the time a file is copied into it.
            for (Path path : paths.collect(Collectors.toList())) {
                // Resolving the relative path as a string, not as a Path, keeps this working when
                // source and target belong to different file system providers.
                Path copy = target.toPath().resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(path, copy, StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return target;
    }

    /** Runs the tool from the agent's cm folder with the given stdin and returns its output. */
    static String run(File agentHome, String stdin, String... args) throws Exception {
        return runAnswering(agentHome, null, stdin, args);
    }

    /** Like run, but a given atPrompt runs at the first overwrite prompt, and only then is the stdin written. */
    static String runAnswering(File agentHome, Runnable atPrompt, String stdin, String... args) throws Exception {
        // test-classes is dropped so the child JVM runs with the main classes and libraries only,
        // not the test code.
        String classPath = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .filter(entry -> !entry.endsWith("test-classes")).collect(Collectors.joining(File.pathSeparator));
        // controlm.home and cm.home point the tool at the copied agent, and the working directory
        // is its cm folder, which is where exportZip looks for the zip.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dcontrolm.home=" + agentHome, "-Dcm.home=" + new File(agentHome, "cm"),
                "-cp", classPath, LcpMigrationToolApplication.class.getName()));
        command.addAll(Arrays.asList(args));
        // stderr is merged into stdout, so the returned text holds both in the order they were
        // written.
        Process process = new ProcessBuilder(command).directory(new File(agentHome, "cm")).redirectErrorStream(true).start();
        StringBuilder prompted = new StringBuilder();
        // Only when atPrompt is given: reads one byte at a time until the text ends with the last
        // line of the overwrite prompt, or the stream ends.
        for (int c; atPrompt != null && !prompted.toString().endsWith("<OA> Overwrite All\n") && (c = process.getInputStream().read()) != -1; ) {
            prompted.append((char) c);
        }
        if (atPrompt != null) {
            atPrompt.run();
        }
        // Closing stdin after the answers gives the tool end of input rather than leaving it
        // waiting for more.
        try (OutputStream in = process.getOutputStream()) {
            in.write(stdin.getBytes(StandardCharsets.UTF_8));
        }
        // The text read before the prompt is put in front, so the returned output is whole.
        String output = prompted + new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // All output is read before waitFor, so the child cannot stall on a full pipe; a non-zero
        // exit fails the test with the output as the message.
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    /** The single export zip in the agent's cm folder. */
    static File exportZip(File agentHome) {
        // Only zips named for agent1, with eight and then six digits, match; the assertion demands
        // exactly one.
        File[] zips = new File(agentHome, "cm").listFiles((dir, name) -> name.matches("pluginExportedData_agent1_\\d{8}_\\d{6}\\.zip"));
        assertEquals(1, zips.length);
        return zips[0];
    }

    static Map<String, String> unzip(File zip) throws IOException {
        // Sorted by entry name, which the tests' expected lists rely on.
        Map<String, String> entries = new TreeMap<>();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                entries.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }

    /** The text of every element (or Property with a Name) matching the pattern, in document order. */
    static List<String> values(String xml, String elementPattern) {
        // Group 1 holds the whole opening-tag pattern, so attributes such as Property
        // Name="Password" can be matched; group 2 stops at the first <, so only text without child
        // elements is taken. With pattern Password, <Password>abc</Password> gives abc.
        Matcher matcher = Pattern.compile("<(" + elementPattern + ")>([^<]*)</").matcher(xml);
        List<String> values = new ArrayList<>();
        while (matcher.find()) {
            values.add(matcher.group(2));
        }
        return values;
    }

    static String decrypt(String base64, byte[] key) throws Exception {
        // Empty text gives an empty string without calling AES256GCM.
        return base64.isEmpty() ? "" : new AES256GCM().decrypt(base64, key);
    }

    static byte[] key(File agentHome, String relativePath) throws IOException {
        // The file's raw bytes are the key, with nothing trimmed.
        return Files.readAllBytes(new File(agentHome, relativePath).toPath());
    }
}
