package com.zaldetra.ctm.cmsap.test;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import com.zaldetra.ctm.standin.sap.SapSystem;

/**
 * Test helper for the SAP jobs tests: one temporary agent home (a copy of stubs/agent-home with the
 * plug-in's data files in cm/SAP), a fresh SAP stand-in state beside it, the programs run as child
 * JVMs from cm/SAP the way exe/run does, and one plug-in server on a free loopback port, started on
 * first use and shared by the test classes of this run.
 */
public final class SapJobsHome {

	public static final String ACCOUNT = "SAPSTUB";

	private static SapJobsHome instance;

	public final Path home;
	public final File sapDir;
	public final File state;
	public final int port;
	public final int trackerPort;
	private Process server;

	public static synchronized SapJobsHome get() throws Exception {
		if (instance == null) {
			instance = new SapJobsHome();
		}
		return instance;
	}

	private SapJobsHome() throws Exception {
		Path root = Files.createTempDirectory("sapjobs");
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			if (server != null) {
				server.destroyForcibly();
			}
			try (Stream<Path> files = Files.walk(root)) {
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			} catch (IOException e) {
				// left in the temp folder
			}
		}));
		home = root.resolve("home");
		Path from = new File("../stubs/agent-home").toPath();
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = home.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to);
				}
			}
		}
		for (String dir : new String[] { "cm/SAP/data", "cm/SAP/exe", "procid", "sysout", "proclog" }) {
			Files.createDirectories(home.resolve(dir));
		}
		sapDir = home.resolve("cm/SAP").toFile();
		for (File f : new File("data").listFiles()) {
			Files.copy(f.toPath(), new File(sapDir, "data/" + f.getName()).toPath());
		}
		port = freePort();
		trackerPort = freePort();
		File conf = new File(sapDir, "data/CTMSAP_container_conf.xml");
		String xml = new String(Files.readAllBytes(conf.toPath()), StandardCharsets.UTF_8);
		xml = xml.replaceAll("<(Port|ProposedPort|LowestPort|HighestPort)>\\d+<", "<$1>" + port + "<");
		Files.write(conf.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		Path config = home.resolve("data/CONFIG.dat");
		String cfg = new String(Files.readAllBytes(config), StandardCharsets.UTF_8);
		Files.write(config, cfg.replaceAll("TRACKER_EVENT_PORT\\s+\\d+", "TRACKER_EVENT_PORT " + trackerPort)
				.getBytes(StandardCharsets.UTF_8));
		Files.write(home.resolve("data/SAP.dat"), "LOAD_BALANCING XAL\n".getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.APPEND);

		state = root.resolve("sapstate").toFile();
		SapSystem.main(new String[] { "init", state.getPath() });
		// shorter runs than the first state's, to keep the tests short
		setValue("system.properties", "job.runtime.seconds", "1");
		for (String f : new String[] { "bw/chains/ZSTANDIN_CHAIN_LOG_OK", "bw/requests/REQU_STANDIN_OK" }) {
			setValue(f + ".properties", "runtime.seconds", "1");
		}
	}

	private static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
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

	/** A command line running one of the plug-in's classes from cm/SAP, as exe/run does. */
	public ProcessBuilder java(String mainClass, String... args) {
		List<String> cmd = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dsapstandin.dir=" + state.getPath(), "-cp", System.getProperty("java.class.path"), mainClass));
		cmd.addAll(Arrays.asList(args));
		return new ProcessBuilder(cmd).directory(sapDir).redirectErrorStream(true);
	}

	/** Runs a program to its end; returns its exit code, a new line, then its output. */
	public String run(String mainClass, String... args) throws Exception {
		File out = File.createTempFile("out", ".txt", home.toFile());
		Process p = java(mainClass, args).redirectOutput(out).start();
		if (!p.waitFor(120, TimeUnit.SECONDS)) {
			p.destroyForcibly();
		}
		return p.exitValue() + "\n" + new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
	}

	/** Starts the plug-in server (SAPstart) once and waits until its port answers. */
	public synchronized void startServer() throws Exception {
		if (server != null) {
			return;
		}
		File out = new File(home.toFile(), "server.out");
		server = java("com.zaldetra.ctm.cmsap.exe.SAPstart").redirectOutput(out).start();
		for (int i = 0; i < 300; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return;
			} catch (IOException notYet) {
				if (!server.isAlive()) {
					throw new IllegalStateException("server exited: " + new String(Files.readAllBytes(out.toPath())));
				}
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("server did not open port " + port);
	}

	/** Sends one request to the server's port, as the agent does, and returns the answer. */
	public String send(String xml) throws Exception {
		startServer();
		try (Socket s = new Socket("127.0.0.1", port)) {
			s.setSoTimeout(200000);
			OutputStream o = s.getOutputStream();
			o.write((xml + "\n").getBytes(StandardCharsets.UTF_8));
			o.flush();
			s.shutdownOutput();
			InputStream in = s.getInputStream();
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A request with DESTINATION = the account and one element per name/value pair. */
	public String request(String action, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			body.append('<').append(fields[i]).append('>').append(fields[i + 1]).append("</").append(fields[i]).append('>');
		}
		return send("<ECSCM><HEADER><ACTION>" + action + "</ACTION><DESTINATION>" + ACCOUNT + "</DESTINATION></HEADER><BODY>"
				+ body + "</BODY></ECSCM>");
	}

	/**
	 * An "inner XML" request: the whole request document (the given inner body) travels as the
	 * text of the first body element. Returns the inner answer's BODY content, unescaped.
	 */
	public String inner(String action, String innerBody) throws Exception {
		String header = "<HEADER><ACTION>" + action + "</ACTION><DESTINATION>" + ACCOUNT + "</DESTINATION></HEADER>";
		String doc = "<ECSCM>" + header + "<BODY>" + innerBody + "</BODY></ECSCM>";
		String answer = send("<ECSCM>" + header + "<BODY><Request>" + escape(doc) + "</Request></BODY></ECSCM>");
		String text = unescape(answer);
		int from = text.lastIndexOf("<BODY>");
		int to = text.indexOf("</BODY>", from);
		return from < 0 || to < 0 ? answer : text.substring(from + 6, to);
	}

	public static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
	}
}
