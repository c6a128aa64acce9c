/*
 * Writes one process-wide trace log through static state shared by every method. createTraceLog
 * opens a timestamped file and prints a header; until then, and after close, log drops everything
 * silently. Each log call filters by level and opens a fresh file if the current one vanished or
 * grew past MAX_SIZE megabytes. It then builds a prefix from the LOG_WITH_* bit flags, pads it to
 * a fixed width and appends the message. The methods that touch the writer are synchronized on the
 * class, so each entry is written whole.
 */
package com.zaldetra.ctm.cmsap.util;

import com.zaldetra.ctm.cmsap.exe.CTMAgent;
import com.zaldetra.ctm.cmsap.exe.Configuration;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class Tracer {

	public static enum LEVEL {
		OFF, ERROR, WARN, INFO, DEBUG
	};

	/**
	 * Messages pass when their level comes at or before this one in OFF, ERROR, WARN, INFO, DEBUG
	 * order, so by default only error calls are written.
	 */
	private static LEVEL _level = LEVEL.ERROR;
	/**
	 * Frame offset set by SetAndPrintHeaders; it stays 0 until the first header, which keeps class
	 * stamps off until then.
	 */
	private static int defaultCallStackDeepness = 0;

	public static String LOGFILE_EXTENSION = ".log";
	private static String _tracerLogfileName = null;
	private static String _namePrefix = "";
	private static PrintWriter _tracerLogfileWriter = null;
	private static String _fullPath = null;
	private static long _size = 0;
	private static File _file;

	/**
	 * Rotation threshold is 10 * 1048576 = 10485760 counted characters; _size adds only each
	 * entry's text, not line separators or stack traces.
	 */
	public static long MAX_SIZE = 10; // Megabyte
	private static final long MEGA = 1048576;

	public static void setLevel(LEVEL level) {
		_level = level;
	}

	public static String getLevel() {
		return _level.toString();
	}

	/**
	 * True only when the configured level is strictly more verbose: DEBUG against INFO gives true,
	 * INFO against INFO gives false.
	 */
	public static boolean isLevelHigherThen(LEVEL level) {
		return _level.compareTo(level) > 0;
	}

	/**
	 * A null or empty folder is ignored; the new folder applies only to files opened afterwards.
	 */
	public static void setFolder(String folder) {
		if (folder != null && folder.length() > 0) {
			DEFAULT_DIRECTORY = folder;
		}
	}

	/**
	 * A second call while a writer is open ends the JVM with status 1; close clears the writer, so
	 * create, close, create works.
	 */
	public static synchronized void createTraceLog(String namePrefix) {
		if (_tracerLogfileWriter != null) {
			System.err.println("Can't creates tracer log file twice!");
			System.exit(1);
		}
		_namePrefix = namePrefix;
		openNewFile();
	}

	private static void openNewFile() {
		// The outgoing name and size are captured before they are overwritten, so the new file's
		// header can report them.
		String lastName = _tracerLogfileName;
		_tracerLogfileName = createFileName(_namePrefix, true);
		_fullPath = DEFAULT_DIRECTORY + File.separator + _tracerLogfileName;
		_file = new File(_fullPath);
		// create new file
		_tracerLogfileWriter = createWriter(_tracerLogfileName, false);
		long lastSize = _size;
		_size = 0;
		SetAndPrintHeaders(lastName, lastSize);
	}

	/**
	 * Appends to the given name with no timestamp or header; _namePrefix is kept, so a later
	 * rotation goes back to prefixed timestamped names.
	 */
	public static synchronized void forceLogFile(String logFile) {
		_tracerLogfileName = logFile;
		_fullPath = DEFAULT_DIRECTORY + File.separator + _tracerLogfileName;
		_file = new File(_fullPath);
		// open the file for appending
		_tracerLogfileWriter = createWriter(_tracerLogfileName, true);
		_size = 0;
	}

	public static void error(String message) {
		log(message, Tracer.LOG_WITH_TIME_CLASS_THREAD, 1, Tracer.LEVEL.ERROR, null);
	}

	public static void error(String message, Throwable e) {
		log(message, Tracer.LOG_WITH_TIME_CLASS_THREAD, 1, Tracer.LEVEL.ERROR, e);
	}

	public static void warn(String message) {
		log(message, Tracer.LOG_WITH_TIME_CLASS_THREAD, 1, Tracer.LEVEL.WARN, null);
	}

	public static void info(String message) {
		log(message, Tracer.LOG_WITH_TIME_CLASS_THREAD, 1, Tracer.LEVEL.INFO, null);
	}

	public static void debug(String message) {
		log(message, Tracer.LOG_WITH_TIME_CLASS_THREAD, 1, Tracer.LEVEL.DEBUG, null);
	}

	private static void log(String message) {
		log(message, Tracer.LOG_WITH_TIME_CLASS_THREAD, 1, Tracer.LEVEL.INFO, null);
	}

	public static synchronized void log(String message, int withFormat, int callStackDeepness, Tracer.LEVEL level,
			Throwable throwable) {
		// The order matters: an unopened log returns first and the level filter comes next, so a
		// null message at a filtered level is ignored rather than ending the JVM.
		if (_tracerLogfileWriter == null) {
			return;
		}

		if (_level.compareTo(level) < 0) {
			return;
		}

		if (message == null) {
			System.out.println("Debug: The Message is null");
			System.exit(1);
		}

		// Either check opens a new timestamped file whose header calls back into log; that nested
		// call sees the fresh file and a zero size, so it does not rotate again.
		if (!_file.exists() || !_file.canWrite()) { // somebody deleted the file
			_tracerLogfileWriter.close();
			openNewFile();
		}

		if (_size > MAX_SIZE * MEGA) { // auto new file
			_tracerLogfileWriter.close();
			openNewFile();
		}

		StringBuffer entry = new StringBuffer();
		Date now = new Date();

		// With both DATE and TIME set, the two patterns join into yyyy/MM/dd HH:mm:ss:SSS; the
		// default LOG_WITH_TIME_CLASS_THREAD omits DATE, so entries start at the day of month.
		if (logWithDate(withFormat)) {
			entry.append(new SimpleDateFormat("yyyy/MM/").format(now)); // DO NOT CHANGE - Specific to trace log
		}

		if (logWithTimeStamp(withFormat)) {
			entry.append(new SimpleDateFormat("dd HH:mm:ss:SSS ").format(now)); // DO NOT CHANGE
		}

		entry.append(level.toString().substring(0, 1));

		if (logWithThreadStamp(withFormat)) {
			entry.append(String.format(" %4d ", Thread.currentThread().getId()));
		}

		if (logWithClassStamp(withFormat) && defaultCallStackDeepness > 1) {
			StackTraceElement[] calls = Thread.currentThread().getStackTrace();
			// With an offset of 2, the depth 1 passed by info becomes 3: frame 0 is getStackTrace,
			// 1 is log, 2 is info and 3 is info's caller. Out-of-range depths are clamped to the
			// outermost frame.
			callStackDeepness += defaultCallStackDeepness;
			if (callStackDeepness >= calls.length) {
				callStackDeepness = calls.length - 1;
			}
			if (logWithSpaces(withFormat))
				for (int space = 0; space < calls.length - callStackDeepness; space++) {
					entry.append(' ');
				}

			String className = calls[callStackDeepness].getClassName();
			// Strips the package and outer class names: a.b.Outer$Inner becomes Inner.
			className = className.substring(className.lastIndexOf('.') + 1);
			className = className.substring(className.lastIndexOf('$') + 1);
			entry.append(className).append('.');
			entry.append(calls[callStackDeepness].getMethodName());

			entry.append('[').append(calls[callStackDeepness].getLineNumber()).append("]");
		}

		// Pads the prefix with spaces to 62 characters so messages line up; a longer prefix is not
		// cut.
		entry = new StringBuffer(String.format("%-62s", entry));
		entry.append(" ").append(message);

		if (throwable != null) {
			// The stack trace continues on the same line after the colon, starting with the
			// throwable's own description.
			entry.append(": ");
			_tracerLogfileWriter.print(entry.toString());
			throwable.printStackTrace(_tracerLogfileWriter);
		} else {
			_tracerLogfileWriter.println(entry.toString());
		}
		_tracerLogfileWriter.flush();
		_size += entry.length();
	}

	// --------------------------------- run log methods ------------------------------------

	private static boolean logWithDate(int withFormat) {
		// Each helper tests one bit of withFormat; the constants are distinct powers of two, so
		// LOG_WITH_TIME_CLASS_THREAD is 2 | 4 | 8 = 14.
		return ((withFormat & Tracer.LOG_WITH_DATE) == Tracer.LOG_WITH_DATE);
	}

	private static boolean logWithTimeStamp(int withFormat) {
		return ((withFormat & Tracer.LOG_WITH_TIME) == Tracer.LOG_WITH_TIME);
	}

	private static boolean logWithClassStamp(int withFormat) {
		return ((withFormat & Tracer.LOG_WITH_CLASS) == Tracer.LOG_WITH_CLASS);
	}

	private static boolean logWithThreadStamp(int withFormat) {
		return ((withFormat & Tracer.LOG_WITH_THREAD) == Tracer.LOG_WITH_THREAD);
	}

	@SuppressWarnings("unused")
	private static boolean logWithLevel(int withFormat) {
		return ((withFormat & Tracer.LOG_WITH_LEVEL) == Tracer.LOG_WITH_LEVEL);
	}

	private static boolean logWithSpaces(int withFormat) {
		return ((withFormat & Tracer.LOG_WITH_SPACES) == Tracer.LOG_WITH_SPACES);
	}

	public static final int LOG_WITHOUT_ANYTHING = 0;
	public static final int LOG_WITH_DATE = 1;
	public static final int LOG_WITH_TIME = 2;
	public static final int LOG_WITH_CLASS = 4;
	public static final int LOG_WITH_THREAD = 8;
	public static final int LOG_WITH_LEVEL = 16;
	public static final int LOG_WITH_SPACES = 32;
	public static final int LOG_WITH_TIME_CLASS_THREAD = LOG_WITH_TIME | LOG_WITH_CLASS | LOG_WITH_THREAD;

	// --------------------------------- logs methods -----------------------------------

	private static boolean canWrite(final String directory, Boolean append) {
		File tempDirFile = new File(directory);

		// mkdirs creates a missing directory and its result is not checked; the writability test
		// alone decides, and append only picks the message.
		tempDirFile.mkdirs();
		if (!tempDirFile.canWrite()) {
			if (append.equals(false)) {
				System.err.println("Creating log file at " + directory + " failed.");
			} else {
				System.err.println("Appending log file at " + directory + " failed.");
			}
			return false;
		}

		return true;
	}

	private static PrintWriter createWriter(String logFileName, boolean append) {
		// An unwritable directory yields a null writer, which turns logging into a no-op; an
		// IOException while opening ends the JVM with status 1.
		if (!canWrite(DEFAULT_DIRECTORY, append)) {
			System.err.println("Failed to append or create log file in " + DEFAULT_DIRECTORY);
			return null;
		}

		PrintWriter writer = null;

		try {
			writer = new PrintWriter(new FileWriter(new File(DEFAULT_DIRECTORY, logFileName), append));
		} catch (IOException ex) {
			System.err.println("Appending/Creating log file failed: " + ex.getMessage());
			System.exit(1);
		}
		return writer;
	}

	private static void SetAndPrintHeaders(String previousName, long previousSize) {

		StackTraceElement[] callBacks = Thread.currentThread().getStackTrace();
		// Counts frames up to and including this method's own frame; with getStackTrace at index 0
		// and this method at 1, the count is 2.
		defaultCallStackDeepness = 0;
		for (StackTraceElement call : callBacks) {
			defaultCallStackDeepness++;

			if (call.getClassName().endsWith("Tracer")
					&& call.getMethodName().equalsIgnoreCase("SetAndPrintHeaders")) {
				break;
			}
		}

		try {
			String username = System.getProperty("user.name");
			InetAddress localMachine = InetAddress.getLocalHost();
			String hostName = localMachine.getHostName();
			String hostAddress = localMachine.getHostAddress();

			// These lines go through log at INFO, so they appear only at INFO or DEBUG; any
			// failure, such as the host lookup, replaces the remaining lines with one message.
			if (previousName != null) { // File rotation
				log("Previous file name '" + previousName + "' (" + previousSize + ")");
			} else {
				log("=============================== Trace log =========================================",
						LOG_WITHOUT_ANYTHING, 0, LEVEL.INFO, null);
			}
			log("Program runs from " + Configuration.getMyJarPath());
			log("Program build number is " + Configuration.getManifestProperty("SCM-Revision"));
			log("Program runs on " + hostName + " (" + hostAddress + ") by " + username);
			log("Program runs on " + System.getProperty("os.name"));
			String cpu = System.getProperty("os.arch");
			if (cpu != null) {
				log("Program runs on " + cpu);
			}
			log("Debug level is:" + _level);

		} catch (Throwable thr) {
			log("Failed to get info: " + thr.toString());
		}
	}

	private static String createFileName(String namePrefix, boolean addTimeStamp) {

		String logFileName = namePrefix;

		if (addTimeStamp) {
			logFileName += new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date());
		}

		logFileName += LOGFILE_EXTENSION;
		return logFileName;
	}

	/**
	 * 
	 * @return the file name that was created
	 */
	public static String getFileName() {
		return _tracerLogfileName;
	}

	/**
	 * 
	 * @return the full path
	 */
	public static String getFullPath() {
		return _fullPath;
	}

	/**
	 * 
	 * @param exit
	 */
	public static synchronized void close(final int exit) {
		try {
			// Logged at INFO before the writer is cleared; _size and _file keep their values.
			log("========================= EXIT(" + exit + ") ==============================================");

			if (_tracerLogfileWriter != null) {
				_tracerLogfileWriter.close();
			}
			_tracerLogfileName = null;
			_tracerLogfileWriter = null;
			_fullPath = null;
			_namePrefix = "";
		} catch (Exception e) {
			System.err.println(e);
		}
	}

	/**
	 * 
	 * @param result
	 * @param param
	 * @return true if result is not null and starts with param
	 */
	public static boolean startsWith(final String result, final String param) {
		if (result != null && result.startsWith(param)) {
			return true;
		}
		return false;
	}

	public static String DEFAULT_DIRECTORY = CTMAgent.PROCLOG_FOLDER_FROM_EXE;

	public static void printAllVariables(Properties p, String title) {
		log("------------------ " + title + " --------------------------", LOG_WITHOUT_ANYTHING, 1, LEVEL.INFO, null);
		List<String> keys = new ArrayList<String>();

		Iterator<Object> iterator = p.keySet().iterator();
		while (iterator.hasNext()) {
			Object o = iterator.next();
			// Every key must be a String; any other key type throws ClassCastException at this
			// cast.
			keys.add((String) o);
		}

		Collections.sort(keys);

		for (String key : keys) {
			String value = p.getProperty(key);
			// Values are masked for keys ending in password in any letter case; these lines carry
			// only the level letter and padding.
			if (key.toLowerCase().endsWith("password")) {
				value = "*****";
			}
			log(key + "=" + value, LOG_WITHOUT_ANYTHING, 1, LEVEL.INFO, null);
		}
		log("-----------------------------------------------------------------", LOG_WITHOUT_ANYTHING, 1, LEVEL.INFO,
				null);
	}
}
