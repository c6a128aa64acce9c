package com.zaldetra.ctm.cmsap.exe;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * A laid-out agent home for the tests: a copy of stubs/agent-home in a temporary folder with the
 * plug-in's data files in cm/SAP, its own port and its own SAP stand-in state. The programs run as
 * child JVMs from cm/SAP, with the test classpath, as exe/run runs them from the jars.
 */
public class AgentHome
{
	public final Path root;
	public final File sap;
	public final int port;
	private final List<Process> processes = new ArrayList<Process>();
	/** Environment variables added for the programs this home runs. */
	public final Map<String, String> env = new HashMap<String, String>();

	public AgentHome() throws IOException
	{
		root = Files.createTempDirectory("agenthome");
		Path from = new File("../stubs/agent-home").toPath();
		try (Stream<Path> files = Files.walk(from))
		{
			for (Path p : (Iterable<Path>) files::iterator)
			{
				Path to = root.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(to);
				else
					Files.copy(p, to);
			}
		}
		sap = root.resolve("cm/SAP").toFile();
		new File(sap, "exe").mkdirs();
		new File(sap, "data").mkdirs();
		for (File f : new File("data").listFiles())
			Files.copy(f.toPath(), new File(sap, "data/" + f.getName()).toPath());
		port = freePort();
		Path conf = new File(sap, "data/CTMSAP_container_conf.xml").toPath();
		String xml = new String(Files.readAllBytes(conf), StandardCharsets.UTF_8);
		Files.write(conf, xml.replaceAll("<(Port|ProposedPort)>\\d+<", "<$1>" + port + "<").getBytes(StandardCharsets.UTF_8));
	}

	/** Sets the agent's DBGLVL (CONFIG.dat), the plug-in's trace level. */
	public void traceLevel(int level) throws IOException
	{
		Path config = root.resolve("data/CONFIG.dat");
		Files.write(config, new String(Files.readAllBytes(config)).replaceAll("DBGLVL\\s+\\d+", "DBGLVL " + level).getBytes());
	}

	/** A free port in the range the plug-in accepts (up to 49151). */
	public static int freePort()
	{
		while (true)
		{
			try (ServerSocket s = new ServerSocket(20000 + (int) (Math.random() * 29000)))
			{
				return s.getLocalPort();
			} catch (IOException busy)
			{
				// try another
			}
		}
	}

	public ProcessBuilder java(String program, String... args)
	{
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dsapstandin.dir=" + root.resolve("sapstate"), "-cp", System.getProperty("java.class.path"),
				"com.zaldetra.ctm.cmsap." + ("SAPtest".equals(program) ? "test." : "exe.") + program));
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder builder = new ProcessBuilder(cmd).directory(sap).redirectErrorStream(true);
		builder.environment().putAll(env);
		return builder;
	}

	/** Runs a program with the given standard input; returns its exit code, a new line and its output. */
	public String run(String input, String program, String... args) throws Exception
	{
		Process p = java(program, args).start();
		processes.add(p);
		try (OutputStream in = p.getOutputStream())
		{
			in.write(input.getBytes(StandardCharsets.UTF_8));
		}
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (!p.waitFor(60, TimeUnit.SECONDS))
			p.destroyForcibly();
		return p.exitValue() + "\n" + out;
	}

	/** A server program (SAPstart, SAPconsole...): its output is gathered in out; waits until the server answers. */
	public class Server
	{
		public final Process process;
		public final StringBuffer out = new StringBuffer();

		Server(String program) throws Exception
		{
			process = java(program).start();
			processes.add(process);
			Thread reader = new Thread(() -> {
				try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream())))
				{
					for (int c; (c = r.read()) != -1;)
						out.append((char) c);
				} catch (IOException e)
				{
					// the server is gone
				}
			});
			reader.setDaemon(true);
			reader.start();
			// the plug-in's ping; a bare connect could reach the port check's short-lived socket
			for (int i = 0; i < 600 && process.isAlive(); i++)
			{
				try
				{
					if (send("CTM_SAP_PING").startsWith("CTM_SAP_UP_AND_RUNNING"))
						return;
				} catch (IOException notYet)
				{
					// not listening yet
				}
				Thread.sleep(100);
			}
			throw new IllegalStateException("server not up: " + out);
		}

		public boolean await(String text) throws InterruptedException
		{
			for (int i = 0; i < 600 && out.indexOf(text) < 0; i++)
				Thread.sleep(100);
			return out.indexOf(text) >= 0;
		}

		public void type(String line) throws IOException
		{
			process.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
			process.getOutputStream().flush();
		}
	}

	public Server start(String program) throws Exception
	{
		return new Server(program);
	}

	/** One request over the server's port, as the agent sends it. */
	public String send(String xml) throws IOException
	{
		try (Socket s = new Socket("127.0.0.1", port))
		{
			s.setSoTimeout(60000);
			s.getOutputStream().write((xml + "\n").getBytes(StandardCharsets.UTF_8));
			return new String(s.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** An ECSCM request line: the action, the destination (none when null) and one body element per name/value pair. */
	public static String line(String action, String destination, String... fields)
	{
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2)
			body.append('<').append(fields[i]).append('>').append(fields[i + 1]).append("</").append(fields[i]).append('>');
		return "<ECSCM><HEADER><ACTION>" + action + "</ACTION>" + (destination == null ? "" : "<DESTINATION>" + destination
				+ "</DESTINATION>") + "</HEADER><BODY>" + body + "</BODY></ECSCM>";
	}

	/** A request with the given body elements (name, value, ...) over the port. */
	public String request(String action, String... fields) throws IOException
	{
		return send(line(action, null, fields));
	}

	/**
	 * An "inner XML" request: the whole request document (the given inner body) travels as the
	 * text of the first body element. Returns the inner answer's BODY content, unescaped.
	 */
	public String inner(String destination, String action, String innerBody) throws IOException
	{
		String doc = line(action, destination).replace("<BODY></BODY>", "<BODY>" + innerBody + "</BODY>");
		String answer = send(line(action, destination, "Request", escape(doc)));
		String text = unescape(answer);
		int from = text.lastIndexOf("<BODY>");
		int to = text.indexOf("</BODY>", from);
		return from < 0 || to < 0 ? answer : text.substring(from + 6, to);
	}

	public static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static String unescape(String s)
	{
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
	}

	/** The text of the first element with the name; null when there is none. */
	public static String tag(String xml, String name)
	{
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	/** The REQUEST_RESULT of the answer; the whole answer when it has none. */
	public static String result(String answer)
	{
		String result = tag(answer, "REQUEST_RESULT");
		return result == null ? answer : result;
	}

	/** A stand-in for the agent's listener on TRACKER_EVENT_PORT (0: any free port): each message line goes to the queue. */
	public static ServerSocket listen(int port, BlockingQueue<String> messages) throws IOException
	{
		ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (!listener.isClosed())
			{
				try (Socket s = listener.accept())
				{
					messages.add(new BufferedReader(new InputStreamReader(s.getInputStream())).readLine().trim());
				} catch (Exception closed)
				{
					// listener closed
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return listener;
	}

	public void delete() throws IOException
	{
		for (Process p : processes)
			p.destroyForcibly();
		try (Stream<Path> files = Files.walk(root))
		{
			files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}
}
