package com.zaldetra.ctm.migration.agent_communication;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Windows registry access through the reg command. It is called on Windows only; elsewhere every
 * call throws, because there is no reg command to run.
 */
public class RegKeyManager {

    private String value;

    /** Sub keys of the key: the lines of "reg query" that are full key paths. */
    public ArrayList<String> query(String key) throws Exception {
        ArrayList<String> subKeys = new ArrayList<>();
        for (String line : reg("query", key)) {
            if (line.startsWith("HKEY_") && !line.equalsIgnoreCase(key)) {
                subKeys.add(line.trim());
            }
        }
        return subKeys;
    }

    /** Reads one value of the key; getValue() then returns it. */
    public String query(String key, String name) throws Exception {
        value = "";
        for (String line : reg("query", key, "/v", name)) {
            String[] parts = line.trim().split("\\s{4}", 3);
            if (parts.length == 3 && parts[0].equalsIgnoreCase(name)) {
                value = parts[2].trim();
            }
        }
        return value;
    }

    public String getValue() {
        return value;
    }

    /** Names of the values the key holds. */
    public ArrayList<String> getKeys(String key) throws Exception {
        ArrayList<String> names = new ArrayList<>();
        for (String line : reg("query", key)) {
            String[] parts = line.trim().split("\\s{4}", 3);
            if (line.startsWith(" ") && parts.length == 3 && parts[1].startsWith("REG_")) {
                names.add(parts[0]);
            }
        }
        return names;
    }

    public boolean add(String key, String name, String type, String value) throws Exception {
        reg("add", key, "/v", name, "/t", type, "/d", value, "/f");
        return true;
    }

    public boolean delete(String key, String name) throws Exception {
        reg("delete", key, "/v", name, "/f");
        return true;
    }

    public boolean export(String regPath, String appPath, String file) throws Exception {
        reg("export", regPath, appPath + File.separator + file, "/y");
        return true;
    }

    public boolean importReg(String file) throws Exception {
        reg("import", file);
        return true;
    }

    public boolean deleteKey(String key) throws Exception {
        reg("delete", key, "/f");
        return true;
    }

    /** Runs reg with the arguments and returns its output lines; a failing run throws. */
    private List<String> reg(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("reg"));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        if (process.waitFor() != 0) {
            throw new Exception("reg " + String.join(" ", args) + " failed: " + String.join(" ", lines));
        }
        return lines;
    }
}
