/*
 * Sends factory calendar requests to the server of the SapJobsHome and compares the answers with
 * the calendar files under home.state/calendars. days joins the MON01 to MON12 values of one
 * calendar file into a single string of 0 and 1 characters. The import test maps that string to N
 * and Y, and the JSON test picks out January's 1s. One test starts its own AgentHome with
 * ISO-8859-1 as the default charset to check that non-ASCII text survives. The JSON tests write
 * into fresh temporary folders under home.root.
 */
package com.zaldetra.ctm.cmsap.domain.command.calendars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zaldetra.ctm.cmsap.exe.AgentHome;
import com.zaldetra.ctm.cmsap.test.SapJobsHome;

/**
 * Factory calendar requests sent to the running server's port.
 */
public class CalendarsJobsTest {

	/**
	 * The current year; each calendar is expected for this year and the next.
	 */
	private static final int YEAR = LocalDate.now().getYear();
	private static SapJobsHome home;

	@BeforeClass
	public static void start() throws Exception {
		home = SapJobsHome.get();
		// The server must be running before any test sends a request.
		home.startServer();
	}

	/** The 0/1 days of one calendar year as the SAP stand-in holds them, month after month. */
	private static String days(String calendar, int year) throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(new File(home.state, "calendars/" + calendar + "_" + year + ".properties"))) {
			p.load(in);
		}
		StringBuilder days = new StringBuilder();
		for (int m = 1; m <= 12; m++) {
			// Months are appended in order; a missing key would append the text null.
			days.append(p.getProperty(String.format("MON%02d", m)));
		}
		return days.toString();
	}

	@Test
	public void calendarsAreListedWithTheirYears() throws Exception {
		String body = home.inner("CTMSAP_GET_SAP_CALENDARS_REQUEST",
				"<Ctmsap_get_sap_calendars_request><Action>get</Action></Ctmsap_get_sap_calendars_request>");
		// Both calendars list the current and the next year, in that order.
		String years = "<YearsList><Year>" + YEAR + "</Year><Year>" + (YEAR + 1) + "</Year></YearsList>";
		assertTrue(body, body.contains("<Calendars><CalendarName>01</CalendarName>" + years + "</Calendars>"));
		assertTrue(body, body.contains("<Calendars><CalendarName>US</CalendarName>" + years + "</Calendars>"));
	}

	@Test
	public void importedCalendarHasYForWorkingDaysPerDataCenter() throws Exception {
		// Even after unescaping, the description shows &amp;, as an attribute value requires.
		String body = SapJobsHome.unescape(home.inner("CTMSAP_IMPORT_SAP_CALENDAR_REQUEST",
				"<Ctmsap_import_sap_calendar_request><Action>import</Action><CalName>US</CalName><CalYear>" + YEAR
						+ "</CalYear><DataCenters><DC>dc1</DC><DC>dc2</DC></DataCenters><CtmCalName>USCAL</CtmCalName>"
						+ "<Description>us &amp; days</Description></Ctmsap_import_sap_calendar_request>"));
		// 1 maps to Y and 0 to N, so "0110" becomes "NYYN".
		String expected = days("US", YEAR).replace('1', 'Y').replace('0', 'N');
		// One CALENDAR element per data center, each with the same days.
		for (String dc : new String[] { "dc1", "dc2" }) {
			assertTrue(body, body.contains("<CALENDAR DATACENTER=\"" + dc + "\" NAME=\"USCAL\" TYPE=\"Regular\"><YEAR NAME=\"" + YEAR
					+ "\" DAYS=\"" + expected + "\" DESCRIPTION=\"us &amp; days\"/></CALENDAR>"));
		}
	}

	@Test
	public void importedCalendarKeepsItsTextOnAPlatformOfAnotherCharset() throws Exception {
		AgentHome latin = new AgentHome();
		try {
			// JAVA_TOOL_OPTIONS sets the started JVM's default charset to ISO-8859-1, so the é
			// shows whether the text is decoded with that charset.
			latin.env.put("JAVA_TOOL_OPTIONS", "-Dfile.encoding=ISO-8859-1");
			latin.start("SAPstart");
			String body = AgentHome.unescape(latin.inner(SapJobsHome.ACCOUNT, "CTMSAP_IMPORT_SAP_CALENDAR_REQUEST",
					"<Ctmsap_import_sap_calendar_request><Action>import</Action><CalName>US</CalName><CalYear>" + YEAR
							+ "</CalYear><DataCenters><DC>dc1</DC></DataCenters><CtmCalName>USCAL</CtmCalName>"
							+ "<Description>caf\u00e9 days</Description></Ctmsap_import_sap_calendar_request>"));
			assertTrue(body, body.contains("DESCRIPTION=\"caf\u00e9 days\""));
		} finally {
			// The extra home is deleted even when the assertion fails.
			latin.delete();
		}
	}

	@Test
	public void calendarIsWrittenAsJson() throws Exception {
		Path out = Files.createTempDirectory(home.root, "json");
		// The alias is sent as ALAIS and comes back under Alias.
		String answer = home.request("ImportCalendarToJason", "SERVER", "ctm1", "OUTPUT_PATH", out.toString(), "ACCOUNT",
				SapJobsHome.ACCOUNT, "CALENDAR_NAME", "01", "CALENDAR_YEAR", String.valueOf(YEAR), "DESCRIPTION", "de", "ALAIS", "DE1");
		assertTrue(answer, answer.contains("<VALIDATE_RESULT>0</VALIDATE_RESULT>"));
		// The file and its top-level key are both named account_calendar, here SAPSTUB_01.
		JSONObject cal = new JSONObject(new String(Files.readAllBytes(out.resolve("SAPSTUB_01.json")), StandardCharsets.UTF_8))
				.getJSONObject("SAPSTUB_01");
		assertEquals("ctm1", cal.get("Server"));
		assertEquals("DE1", cal.get("Alias"));
		JSONObject year = cal.getJSONObject("When").getJSONArray("Years").getJSONObject(0);
		assertEquals(String.valueOf(YEAR), year.get("Year"));
		// January's working days are the 1s of MON01, numbered from 1
		String jan = days("01", YEAR).substring(0, 31);
		JSONArray janDays = year.getJSONArray("JAN");
		int n = 0;
		for (int d = 0; d < 31; d++) {
			if (jan.charAt(d) == '1') {
				// Index d of the string is day d + 1 of the month: a 1 at index 0 must appear as
				// "1".
				assertEquals(String.valueOf(d + 1), janDays.get(n++));
			}
		}
		assertEquals(n, janDays.length());
		// This holds only if MON01 starts with 0, i.e. January 1 is not a working day in calendar
		// 01.
		assertFalse(janDays.toList().contains("1"));
	}

	@Test
	public void inputFileWritesOneFilePerCalendarAndNamesTheMissingOne() throws Exception {
		Path out = Files.createTempDirectory(home.root, "json");
		Path input = out.resolve("input.json");
		// Three entries: 01 for two years, US for one year, and ZZ, which the server does not
		// hold.
		Files.write(input, ("{\"Calendars\":[{\"cp\":\"SAPSTUB\",\"name\":\"01\",\"years\":[\"" + YEAR + "\",\"" + (YEAR + 1)
				+ "\"],\"description\":\"d1\",\"alias\":\"a1\"},{\"cp\":\"SAPSTUB\",\"name\":\"US\",\"years\":[\"" + YEAR
				+ "\"],\"description\":\"d2\",\"alias\":\"a2\"},{\"cp\":\"SAPSTUB\",\"name\":\"ZZ\",\"years\":[\"" + YEAR
				+ "\"],\"description\":\"d3\",\"alias\":\"a3\"}]}").getBytes(StandardCharsets.UTF_8));
		String answer = home.request("ImportCalendarToJason", "SERVER", "ctm1", "OUTPUT_PATH", out.toString(), "INPUT_FILE",
				input.toString());
		// One missing calendar makes VALIDATE_RESULT 1, while the calendars that were found are
		// still written.
		assertTrue(answer, answer.contains("<VALIDATE_RESULT>1</VALIDATE_RESULT>"));
		// A missing calendar is named as cp, year and name, joined by underscores.
		assertTrue(answer, answer.contains("Could not find these calendars: SAPSTUB_" + YEAR + "_ZZ."));
		JSONObject de = new JSONObject(new String(Files.readAllBytes(out.resolve("SAPSTUB_01.json")), StandardCharsets.UTF_8));
		// Both years of 01 go into one file, as two entries of Years.
		assertEquals(2, de.getJSONObject("SAPSTUB_01").getJSONObject("When").getJSONArray("Years").length());
		assertTrue(Files.exists(out.resolve("SAPSTUB_US.json")));
		assertFalse(Files.exists(out.resolve("SAPSTUB_ZZ.json")));
	}

	@Test
	public void missingOutputFolderFails() throws Exception {
		String answer = home.request("ImportCalendarToJason", "SERVER", "ctm1", "OUTPUT_PATH", "/no/such/folder", "ACCOUNT",
				SapJobsHome.ACCOUNT, "CALENDAR_NAME", "01", "CALENDAR_YEAR", String.valueOf(YEAR));
		// A missing output folder is reported by its path, and no calendar is written for it.
		assertEquals(answer, "Output path /no/such/folder does not exist", SapJobsHome.tag(answer, "VALIDATE_RESULT_TEXT"));
		assertTrue(answer, answer.contains("<VALIDATE_RESULT>1</VALIDATE_RESULT>"));
	}
}
