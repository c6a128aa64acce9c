/*
 * Reads information about the locally installed agent. It finds the agent's logical name and
 * install directory, using the registry on Windows and CONFIG.dat or cm.home elsewhere. It then
 * runs the agent's ctmdllver and ctmagcpk executables and parses their output lines. The logical
 * name is cached in one field that both name getters fill. The encryption mode and key path are
 * only set after executeEncryptionInformationScript has run.
 */
package com.zaldetra.ctm.migration.agent_communication;

import com.google.common.base.Strings;
import com.zaldetra.ctm.migration.utils.GeneralConstantsAndUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class AgentConfig {

	private final Logger logger = LoggerFactory.getLogger(AgentConfig.class);

	private final String AGENT_REGISTRY_KEY = "AGENT_DIR";
	/**
	 * Cached after the first successful lookup; both name getters read and fill it.
	 */
	private String agentLogicalName = null;

	// line prefix in output of the script
	final String KEY_PATH_LINE_PREFIX = "Key file name";
	final String ENCRYPTION_MODE_LINE_PREFIX = "Encryption mode";

	private String storedAgentEncryptionMode = null;
	private String storedLocalKeyPath;

	/**
	 * Resolved once when the bean is built, from the controlm.home system property.
	 */
	private final String AGENT_NAME_FILE =
			StringSubstitutor.replaceSystemProperties("${controlm.home}") + File.separator + "data" + File.separator  + "CONFIG.dat";

	public String getStoredAgentEncryptionMode() {
		return storedAgentEncryptionMode;
	}

	public void setStoredAgentEncryptionMode(String storedAgentEncryptionMode) {
		this.storedAgentEncryptionMode = storedAgentEncryptionMode;
	}

	private String getWinAgentLogicalName() {
		// A non-null cached name skips the OS check, so a name already set is returned on any OS.
		if (agentLogicalName == null) {
			if (System.getProperty("os.name").startsWith("Windows")) {
				// Takes the parent of cm.home; e.g. cm.home C:\Agent\exe gives C:\Agent, so the
				// name is "Agent". A root path has no file name, so the name falls back to
				// "Default".
				Path agentDir = Paths.get(System.getProperty("cm.home")).normalize().toAbsolutePath().getParent();
				agentLogicalName = agentDir.getFileName() != null ? agentDir.getFileName().toString() : "Default";
				logger.info("Agent Logical Name: " + agentLogicalName);
			} else {
				throw new UnsupportedOperationException("This operation is only for Windows Agents");
			}
		}
		return agentLogicalName;
	}

	public String getAgentLogicalName() {
		if (agentLogicalName == null) {
			if (System.getProperty("os.name").startsWith("Windows")) {
				getWinAgentLogicalName();
			} else {
				try (BufferedReader br = new BufferedReader(new FileReader(AGENT_NAME_FILE))) {
					String line;
					// Every line is scanned, so the last line with the prefix sets the name. The
					// name stays null if the file has no such line or cannot be read.
					while ((line = br.readLine()) != null) {
						if (line.startsWith(GeneralConstantsAndUtils.LOGICAL_AGENT_NAME)) {
							logger.debug("Found matching line: " + line);
							agentLogicalName = line.substring(36);
						}
					}
				} catch (Exception e) {
					logger.error(
							"Couldn't read from data/CONFIG.dat file to retrieve agent logical name. Reading from data/aft_configurable.properties",
							e);
				}
				logger.info(String.format("logical agent name = '%s'", agentLogicalName));
			}
		}
		return agentLogicalName;
	}

	public String getAgentDirPathString() {
		String agentDirPathStr = null;
		if (System.getProperty("os.name").startsWith("Windows")) {
			String configKey = getWindowsConfigRegistryPath();
			agentDirPathStr = RegistryUtils.getInstance().queryReg(configKey, AGENT_REGISTRY_KEY);
		}

		//If agent path not found in registry use Agent home ,which is the parent folder of "exe"
		if (Strings.isNullOrEmpty(agentDirPathStr)) {
			agentDirPathStr = Paths.get(System.getProperty("cm.home")).normalize().toAbsolutePath().getParent()
					.toString();
		}
		return agentDirPathStr;
	}

	private String getWindowsConfigRegistryPath() {
		String agentName = getWinAgentLogicalName();
		String configKey = "";
		// "Default" always uses the root CONFIG key. Any other name uses its own subkey only if
		// some subkey under the root contains the name.
		if (!agentName.equalsIgnoreCase("Default")) {
			for (String s : RegistryUtils.getInstance().queryReg(RegistryUtils.AGENT_REGISTRY_ROOT)) {
				if (s.contains(agentName)) {
					configKey = RegistryUtils.AGENT_REGISTRY_ROOT + "\\" + agentName + "\\CONFIG";
					break;
				}
			}
		}
		if (configKey.isEmpty()) {
			configKey = RegistryUtils.AGENT_REGISTRY_ROOT + "\\CONFIG";
		}
		return configKey;
	}

	public Map<String, String> executeCheckVersionScript() {
		logger.debug("ctmdllver executeCheckVersionScript");
		Map<String, String> versionMap = new HashMap<>();
		// Both branches build the executable path under the agent directory's exe folder.
		String agentDir = getAgentDirPathString();
		String[] command;
		if (System.getProperty("os.name").startsWith("Windows")) {
			command = new String[] {
					Paths.get(agentDir, "exe", "ctmdllver.exe").toString(),
					"-agent", getWinAgentLogicalName() };
			logger.debug("Command: " + Arrays.toString(command));
		} else {
			// The path is passed as its own argument, with no shell to split it.
			command = new String[] { Paths.get(agentDir, "exe", "ctmdllver").toString() };
		}
		logger.debug("Execute the 'ctmdllver' script to get versions.");

		try {
			Process p = Runtime.getRuntime().exec(command);
			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String currentLine = "";
			logger.info("reading from input stream");
			// Standard output is read to its end before standard error. Lines from both go through
			// the same parser, so a later matching line overwrites an earlier entry.
			while ((currentLine = in.readLine()) != null) {
				getVersionLine(currentLine, versionMap);
				logger.debug("inside while");
			}
			logger.debug("outside while");
			in.close();

			logger.info("reading from error stream");
			BufferedReader errorReader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			while ((currentLine = errorReader.readLine()) != null) {
				getVersionLine(currentLine, versionMap);
			}
			errorReader.close();
			logger.info("Finish to read streams");
		} catch (Exception e) {
			logger.error("Failed executing 'ctmdllver' utility: " + e);
			logger.error("Filed to initiate AgentConfig bean");
		}
		return versionMap;
	}

	public void executeEncryptionInformationScript() {
		logger.debug("ctmagcpk executeEncryptionInformationScript");
		String agentDir = getAgentDirPathString();
		logger.debug("agentDir: " + agentDir);
		String[] command;
		if (System.getProperty("os.name").startsWith("Windows")) {
			// On Windows only the bare executable name is given, so the OS resolves it from its
			// search path rather than from agentDir.
			command = new String[] { "ctmagcpk.exe", "-agent", getAgentLogicalName(),"-p" };
			logger.debug("Command: " + Arrays.toString(command));
		} else {
			command =
					new String[] { Paths.get(agentDir, "exe", "ctmagcpk").toString(), "-p" };
		}

		logger.info("Execute the 'ctmagcpk' script to get the encryption information of the agent");
		// Results are not returned; they land in storedLocalKeyPath and storedAgentEncryptionMode
		// through actionEncryptionLine.
		try {
			Process p = Runtime.getRuntime().exec(command);

			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String currentLine = "";
			logger.info("reading from input stream");
			while ((currentLine = in.readLine()) != null) {
				actionEncryptionLine(currentLine);
			}
			in.close();

			logger.info("reading from error stream");
			BufferedReader errorReader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			while ((currentLine = errorReader.readLine()) != null) {
				actionEncryptionLine(currentLine);
			}
			errorReader.close();
			logger.info("Finish to read streams");
		} catch (Exception e) {
			logger.error("Failed executing 'ctmagcpk' utility: " + e);
			logger.error("Filed to initiate AgentConfig bean");
		}
	}

	private void actionEncryptionLine(String currentLine) {
		logger.info("currentLine: " + currentLine);
		// The key-path check comes first, so a line containing both prefixes only sets the key
		// path.
		if (currentLine.contains(KEY_PATH_LINE_PREFIX)) {
			// Keeps the trimmed text after the first colon; with no colon, indexOf gives -1 and
			// the whole line is kept. An empty key path leaves the previous value.
			String keyPathOutput = currentLine.substring(currentLine.indexOf(":") + 1).trim();
			if (!keyPathOutput.isEmpty()) {
				storedLocalKeyPath = keyPathOutput;
			}
		} else if (currentLine.contains(ENCRYPTION_MODE_LINE_PREFIX)) {
			// Unlike the key path, an empty mode is still stored. E.g. "Encryption mode: AES"
			// stores "AES".
			setStoredAgentEncryptionMode(currentLine.substring(currentLine.indexOf(":") + 1).trim());
		}
	}

	/**
	 * Lines matching neither product marker are ignored.
	 */
	private void getVersionLine(String line, Map<String, String> versionMap) {
		logger.info("currentLine: " + line);
		if (line.contains("Control-M AI")) {
			versionMap.put(GeneralConstantsAndUtils.PLUGIN_TYPE_AI, getVersionNumber(line));
			logger.debug(versionMap.get(GeneralConstantsAndUtils.PLUGIN_TYPE_AI));
		} else if (line.contains("CM MFT")) {
			versionMap.put(GeneralConstantsAndUtils.PLUGIN_TYPE_MFT, getVersionNumber(line));
			logger.debug(versionMap.get(GeneralConstantsAndUtils.PLUGIN_TYPE_MFT));
		}
	}

	/**
	 * Takes the last space-separated word before the first " - "; e.g. "Control-M AI 9.0.21 -
	 * build" yields "9.0.21". A single-word head returns "Not found".
	 */
	private String getVersionNumber(String line) {
		String[] parts = line.split(" - ");
		if (parts.length >= 2) {
			String versionInfo = parts[0];
			String[] versionParts = versionInfo.split(" ");
			if (versionParts.length >= 2) {
				return versionParts[versionParts.length - 1];
			} else return "Not found";
		} else {
			// With no " - " in the line, the split gives one element and the whole line is
			// returned.
			String[] versionParts = line.split(" - ");
			return versionParts[versionParts.length - 1];
		}
	}

}
