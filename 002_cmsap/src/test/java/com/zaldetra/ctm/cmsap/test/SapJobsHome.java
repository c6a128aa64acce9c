package com.zaldetra.ctm.cmsap.test;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import com.zaldetra.ctm.cmsap.exe.AgentHome;
import com.zaldetra.ctm.standin.sap.SapSystem;

/**
 * Test helper for the SAP jobs tests: one laid-out agent home with load balancing on, its own tracker
 * port and a fresh SAP stand-in state, and one plug-in server, started on first use and shared by the
 * test classes of this run.
 */
public final class SapJobsHome extends AgentHome {

	public static final String ACCOUNT = "SAPSTUB";

	private static SapJobsHome instance;

	public final File state = root.resolve("sapstate").toFile();
	public final int trackerPort = freePort();
	private Server server;

	public static synchronized SapJobsHome get() throws Exception {
		if (instance == null) {
			instance = new SapJobsHome();
		}
		return instance;
	}

	private SapJobsHome() throws Exception {
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				delete();
			} catch (Exception e) {
				// left in the temp folder
			}
		}));
		Path config = root.resolve("data/CONFIG.dat");
		String cfg = new String(Files.readAllBytes(config), StandardCharsets.UTF_8);
		Files.write(config, cfg.replaceAll("TRACKER_EVENT_PORT\\s+\\d+", "TRACKER_EVENT_PORT " + trackerPort)
				.getBytes(StandardCharsets.UTF_8));
		Files.write(root.resolve("data/SAP.dat"), "LOAD_BALANCING XAL\n".getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.APPEND);

		SapSystem.main(new String[] { "init", state.getPath() });
		// shorter runs than the first state's, to keep the tests short
		setValue("system.properties", "job.runtime.seconds", "1");
		for (String f : new String[] { "bw/chains/ZSTANDIN_CHAIN_LOG_OK", "bw/requests/REQU_STANDIN_OK" }) {
			setValue(f + ".properties", "runtime.seconds", "1");
		}
	}

	/** Sets one key of a stand-in state file (a properties file under the state folder). */
	public void setValue(String file, String key, String value) throws IOException {
		Path p = new File(state, file).toPath();
		List<String> lines = new ArrayList<>();
		for (String line : Files.readAllLines(p)) {
			if (!line.startsWith(key + "=")) {
				lines.add(line);
			}
		}
		lines.add(key + "=" + value);
		Files.write(p, lines);
	}

	/** Starts the plug-in server (SAPstart) once; it answers when this returns. */
	public synchronized void startServer() throws Exception {
		if (server == null) {
			server = start("SAPstart");
		}
	}

	/** A request with DESTINATION = the account and one element per name/value pair. */
	@Override
	public String request(String action, String... fields) throws IOException {
		return send(line(action, ACCOUNT, fields));
	}

	/** An "inner XML" request to the account: see {@link AgentHome#inner(String, String, String)}. */
	public String inner(String action, String innerBody) throws IOException {
		return inner(ACCOUNT, action, innerBody);
	}
}
