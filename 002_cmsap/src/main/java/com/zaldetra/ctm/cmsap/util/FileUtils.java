/*
 * Static helpers for file work: listing subdirectories, reading a fixed byte prefix or a whole
 * file, parsing whitespace-separated key/value text, upper-casing lines and copying a file or
 * directory tree. deepCopy prepares the destination, then hands the walk to CopyFileVisitor, which
 * rebuilds each visited path relative to the walk's root under the target. Windows detection is
 * computed once from os.name and gates getWinAgentLogicalName.
 */
package com.zaldetra.ctm.cmsap.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileUtils {
	private static String OS = System.getProperty("os.name").toLowerCase();
	public static boolean IS_OS_WINDOWS = OS.startsWith("win");

	public static File[] getSubDirsList(String path) {
		return new File(path).listFiles(File::isDirectory);
	}

	public static byte[] loadBytes(String filePath, int numberOfBytes) throws Exception {
		byte[] rawBytes = null;
		try (FileInputStream in = new FileInputStream(filePath);) {
			// One read call must fill the whole buffer; a short count or -1 is rejected, and any
			// failure is logged and rethrown as a plain Exception carrying only the message.
			rawBytes = new byte[numberOfBytes];
			int size = in.read(rawBytes);
			if (size < numberOfBytes) {
				throw new Exception("The total number of bytes read from file is less then " + numberOfBytes);
			}
		} catch (Exception e) {
			Tracer.error("Failed to load bytes from file: " + e.getMessage());
			throw new Exception("Failed to load bytes from file: " + e.getMessage());
		}

		return rawBytes;
	}

	public static String getWinAgentLogicalName() {
		String agentLogicalName = null;

		if (IS_OS_WINDOWS) {
			String cmHome = System.getProperty("cm.home");
			if (cmHome == null) {
				throw new NullPointerException("The 'cm.home' JVM parameter doesn't set");
			}
			// Normalizes, then climbs two levels: cm.home C:\a\Agent1\x\y gives C:\a\Agent1 and a
			// logical name of Agent1. Off Windows the method returns null without reading cm.home.
			Path agentDir = Paths.get(cmHome).normalize().getParent().getParent();
			agentLogicalName = agentDir.getFileName().toString();
			Tracer.info("Agent Logical Name: " + agentLogicalName);
		}

		return agentLogicalName;
	}

	public static String loadFileContent(File file) throws IOException {
		Tracer.info("Loading file content " + file.getPath());
		try {
			// Decodes with the platform default charset; the IOException is logged and rethrown
			// unchanged.
			return new String(Files.readAllBytes(Paths.get(file.toURI())));
		} catch (IOException e) {
			Tracer.error("Failed to load file content", e);
			throw e;
		}
	}

	public static Map<String, String> getKeysValuesFromDatFile(String text) {
		Map<String, String> mapping = new HashMap<>();
		// Splits on the platform line separator; each line needs at least two whitespace-separated
		// tokens, extra tokens are dropped and a repeated key keeps its last value.
		String[] pairs = text.split(System.lineSeparator());

		for (String pair : pairs) {
			String[] keyValue = pair.split("\\s+");
			mapping.put(keyValue[0], keyValue[1]);
		}

		return mapping;
	}

	public static List<String> getLinesAtUpperCase(Path path) throws IOException {
		List<String> apps = Files.readAllLines(path);
		for (int i = 0; i < apps.size(); i++) {
			apps.set(i, apps.get(i).toUpperCase());
		}

		return apps;
	}

	public static void deepCopy(Path source, Path destination) throws IOException {
		// The destination or, for a single file, its parent must exist before the walk, since the
		// visitor creates only nested subdirectories.
		if (source.toFile().isDirectory()) {
			Files.createDirectories(destination);
		} else {
			Files.createDirectories(destination.getParent());
		}
		Files.walkFileTree(source, new CopyFileVisitor(destination));
	}

	public static class CopyFileVisitor extends SimpleFileVisitor<Path> {
		private final Path targetPath;
		private Path sourcePath = null;

		public CopyFileVisitor(Path targetPath) {
			this.targetPath = targetPath;
		}

		@Override
		public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) throws IOException {
			// The root is skipped because deepCopy already created the destination; with root /s
			// and target /d, directory /s/a/b becomes /d/a/b.
			if (sourcePath == null) {
				sourcePath = dir;
			} else {
				Files.createDirectories(targetPath.resolve(sourcePath.relativize(dir)));
			}
			return FileVisitResult.CONTINUE;
		}

		@Override
		public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException {
			// Existing target files are overwritten and file attributes are carried over. A walk
			// rooted at a single file visits no directory and copies it to the target itself.
			Files.copy(file, sourcePath == null ? targetPath : targetPath.resolve(sourcePath.relativize(file)), StandardCopyOption.COPY_ATTRIBUTES,
					StandardCopyOption.REPLACE_EXISTING);
			return FileVisitResult.CONTINUE;
		}
	}
}
