/*
 * Hands out IDs from one in-memory counter. The counter is reloaded from a properties file when
 * the object is built and rewritten after every increment, so a restart carries on after the last
 * ID given. One instance must be shared for the counter to stay unique. generateUniqueId is
 * synchronized, so concurrent callers never get the same value.
 */
package com.zaldetra.ctm.cmsap.domain.command.id_generator;

import com.zaldetra.ctm.cmsap.domain.command.CommandIdGenerator;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Hands out numeric string IDs from one counter that wraps within 1..MAX_ID. The counter is saved
 * in the storage file as each ID is handed out, and read from it at start.
 */
public class CounterIdGenerator implements CommandIdGenerator {
	/**
	 * The path is relative, so it resolves against the process working directory.
	 */
	public static final String STORAGE_FILE = "data" + File.separator
			+ "genId.dat";
	private static final int MAX_ID = 9999999;
	private static final String CURR_ID_NUM = "CURR_ID_NUM";

	/**
	 * The counter starts at 1 and is incremented before it is returned, so a fresh counter first
	 * hands out "2".
	 */
	private Integer currentId = 1;
	private File persistanceFile = null;
	private Properties currentIdProp = null;

	public CounterIdGenerator() {
		persistanceFile = new File(STORAGE_FILE);
		currentIdProp = new Properties();

		// A missing file is created empty. An empty or unparseable stored value leaves the counter
		// at 1, and the problem is logged rather than thrown.
		if (persistanceFile.exists()) {
			try {
				currentIdProp.load(new FileInputStream(persistanceFile));
				if (currentIdProp.getProperty(CURR_ID_NUM) == null
						|| currentIdProp.getProperty(CURR_ID_NUM).length() <= 0) {
					Tracer.info("Found empty counter generator information file, reseting.");
				} else {
					currentId = new Integer(
							currentIdProp.getProperty(CURR_ID_NUM));
				}
			} catch (FileNotFoundException e) {
				Tracer.info("Previous counter generator run was not detected, restarting count.");
			} catch (IOException e) {
				Tracer.error(
						"Unable to read previous counter generator information file, restarting count.",
						e);
			} catch (NumberFormatException e) {
				Tracer.error(
						"Previous counter generator information is in bad format, restarting count:",
						e);
			}

		} else {
			try {
				persistanceFile.createNewFile();
			} catch (IOException e) {
				Tracer.error(
						"Unable to create counter generator information file:",
						e);
			}
		}
	}

	@Override
	public synchronized String generateUniqueId() {
		currentId++;
		// The counter wraps after 9999999: that value becomes 10000000, which is reset to 1, so
		// the next ID is "1".
		if (currentId > MAX_ID)
			currentId = 1;
		currentIdProp.setProperty(CURR_ID_NUM, currentId.toString());
		// A failed write is only logged. The ID is still returned, and the file keeps the previous
		// value.
		try (FileOutputStream out = new FileOutputStream(persistanceFile)) {
			currentIdProp.store(out, null);
		} catch (IOException e) {
			Tracer.error("Unable to save counter generator information file:", e);
		}

		return currentId.toString();
	}
}
