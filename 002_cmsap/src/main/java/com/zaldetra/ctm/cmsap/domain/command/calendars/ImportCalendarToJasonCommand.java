/*
 * Exports SAP factory calendars as JSON files, one per requested calendar, and reports the outcome
 * in an ECSCM response. call first gathers the request data: the output directory, the server, and
 * either a JSON input file holding a Calendars array or a single calendar built from request
 * properties. findCalendars then handles each calendar entry: it fetches that account's calendar
 * table through getCalendars, looks up every requested year and writes account_name.json into the
 * output directory. m_missingCalendars, m_errorMsg and m_writtenFilesCount collect results across
 * these steps, and call turns them into VALIDATE_RESULT_TEXT and VALIDATE_RESULT. The fields are
 * filled by getDataFromReq, so it must run before findCalendars.
 */
package com.zaldetra.ctm.cmsap.domain.command.calendars;

import com.zaldetra.ctm.cmsap.data.ECSCM;
import com.zaldetra.ctm.cmsap.domain.account.LiveConnection;
import com.zaldetra.ctm.cmsap.domain.account.wrapper.AccountWrapper;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;
import com.zaldetra.ctm.cmsap.jco_layer.BAPIHelper;
import com.zaldetra.ctm.cmsap.util.Tracer;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoTable;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Month;
import java.util.Map;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Command used to import the <b>SAP</b> calendars to <b>CTM</b> in JSON
 * format
 */

@CommandAnnotation(action = "ImportCalendarToJason")
public class ImportCalendarToJasonCommand extends BaseCMCommand {

	private static final String lineSep = System.getProperty("line.separator");
	private static final String VALIDATE_RESULT_TEXT = "VALIDATE_RESULT_TEXT";
	private static final String VALIDATE_RESULT = "VALIDATE_RESULT";
	private static final String REGULAR_CALENDAR_STRING = "Calendar:Regular";
	/**
	 * VALIDATE_RESULT is 0 only when no calendar is missing and no error was recorded; otherwise
	 * it is 1.
	 */
	private static final String SUCCSES_VALUE = "0";
	private static final String FAILURE_VALUE = "1";

	private String m_server = null;
	private String m_outPath = null;
	private JCoTable m_calendarsTable = null;

	/**
	 * if the request arrives with an input file with calendars information to
	 * import
	 */
	String m_inputInfoFile = null;
	/** Used for holding calendar information that arrived in request */
	JSONArray m_calendarInfoFromReq = new JSONArray();

	/**
	 * Collects account_year_name entries, each ending in " | "; call trims the last separator.
	 */
	private String m_missingCalendars = new String();
	/**
	 * Collects error texts from account lookup, SAP calls and file writes, each ending in ". "; a
	 * non-empty value makes the result a failure but does not stop the remaining calendars.
	 */
	private String m_errorMsg = new String();

	/**
	 * Counts the calendar files written; only a non-zero count puts the output path into the
	 * message.
	 */
	private int m_writtenFilesCount = 0;

	public ImportCalendarToJasonCommand(Map<RequestServices, Object> requestServices) throws Exception {
		super(requestServices);
	}

	@Override
	public String call() throws Exception {
		ECSCM response = createNewResponse();
		response.setHEADER(getRequestContext().getRequestHeader());

		try {
			getDataFromReq();
			printCalendarsInputToLog();

			String retVal = SUCCSES_VALUE;
			String retMsg = new String();
			findCalendars();

			// Example: one file written and year y of calendar A missing for account P gives
			// "Calendars files written to <path>. Could not find these calendars: P_y_A. ",
			// because cutting three characters removes the final " | ".
			if (m_writtenFilesCount > 0) {
				retMsg = "Calendars files written to " + m_outPath + ". ";
			}

			if (m_missingCalendars.length() > 0) {
				retVal = FAILURE_VALUE;
				retMsg += "Could not find these calendars: " + m_missingCalendars;
				retMsg = retMsg.substring(0, retMsg.length() - 3) + ". ";
			}
			if (m_errorMsg.length() > 0) {
				retVal = FAILURE_VALUE;
				retMsg += m_errorMsg;
				// Cutting two characters drops the last ". ", so the message ends on the text of
				// the final error.
				retMsg = retMsg.substring(0, retMsg.length() - 2);
			}

			Tracer.debug("retMsg: " + retMsg);
			response.getBODY().getAny().add(new JAXBElement(new QName(VALIDATE_RESULT_TEXT), String.class, retMsg));
			response.getBODY().getAny().add(new JAXBElement(new QName(VALIDATE_RESULT), String.class, retVal));
		} catch (Exception ex) {
			response.getBODY().getAny()
					.add(new JAXBElement(new QName(VALIDATE_RESULT_TEXT), String.class, ex.getMessage()));
			response.getBODY().getAny().add(new JAXBElement(new QName(VALIDATE_RESULT), String.class, FAILURE_VALUE));
		}

		return getResponseMarshaller().marshalResponse(response);
	}

	private void getDataFromReq() throws IOException {
		Tracer.info("getDataFromReq");

		m_server = getRequestDsect().getProperty("SERVER");
		Tracer.debug("SERVER " + m_server);

		m_outPath = getRequestDsect().getProperty("OUTPUT_PATH");
		Tracer.debug("OUTPUT_PATH " + m_outPath);

		// The output directory must already exist before any calendar is fetched; otherwise this
		// IOException ends the request as a failure.
		if (!Files.isDirectory(Paths.get(m_outPath))) {
			Tracer.info("Output path " + m_outPath + "does not exist");
			throw new IOException("Output path " + m_outPath + " does not exist");
		}

		m_inputInfoFile = getRequestDsect().getProperty("INPUT_FILE");

		// When INPUT_FILE is given, the single-calendar properties are not read at all.
		if (null != m_inputInfoFile) {
			Tracer.info("Calendar import input file provided: " + m_inputInfoFile + ".");
			getDataFromInputFile();
		} else {
			Tracer.info(
					"No calendar import input file provided. Continue parsing request information for single calendar import.");
			// The single entry uses the same keys an input file must provide (cp, name, years,
			// description, alias); years is built with append, so it is a one-element array as
			// findCalendars expects.
			JSONObject singleCalImportInfo = new JSONObject();

			String account = getRequestDsect().getProperty("ACCOUNT");
			singleCalImportInfo.put("cp", account);
			String calName = getRequestDsect().getProperty("CALENDAR_NAME");
			singleCalImportInfo.put("name", calName);
			String calYear = getRequestDsect().getProperty("CALENDAR_YEAR");

			singleCalImportInfo.append("years", calYear);

			String description = getRequestDsect().getProperty("DESCRIPTION");
			singleCalImportInfo.put("description", (description != null) ? description : "");

			String alias = getRequestDsect().getProperty("ALAIS");
			singleCalImportInfo.put("alias", (alias != null) ? alias : "");

			m_calendarInfoFromReq.put(singleCalImportInfo);
		}

	}

	/** Get calendars information if it exist in input file */
	void getDataFromInputFile() throws IOException {
		Tracer.info("getDataFromInputFile");

		// The file is read whole as UTF-8 and must be a JSON object whose Calendars array replaces
		// m_calendarInfoFromReq; a parse error becomes an IOException that names the file.
		File jsonFile = new File(m_inputInfoFile);

		byte[] bytsFromFile = Files.readAllBytes(jsonFile.toPath());
		String jsonString = new String(bytsFromFile, "UTF-8");

		JSONObject object = null;
		try {
			object = new JSONObject(jsonString);
		} catch (Exception e) {
			throw new IOException("Error reading input file " + m_inputInfoFile + " :" + e.getMessage());
		}
		m_calendarInfoFromReq = object.getJSONArray("Calendars");
	}

	private void printCalendarsInputToLog() {

		Tracer.info("full info m_calendarInfoFromReq : " + m_calendarInfoFromReq.toString());

		for (Object cal : m_calendarInfoFromReq) {
			Tracer.info("calendar : " + cal.toString());
		}
	}

	/**
	 * Returns the E_T_TFACS table for one connection profile. When the account is unknown, or the
	 * connect or function call throws, it returns null after adding a reason to m_errorMsg, and
	 * the caller then skips that calendar.
	 */
	private JCoTable getCalendars(String account) {

		AccountWrapper wrapper = null;
		LiveConnection liveConnection = null;
		JCoFunction function = null;
		try {
			wrapper = getAccountManager().getAccountWrapper(account);
			if (wrapper == null) {
				Tracer.info("Could not find account " + account + ". Can not import calendars for this account");
				m_errorMsg += "Could not find account " + account + ". ";
				return null;
			}
			liveConnection = wrapper.connect();
			function = BAPIHelper.getFunction(liveConnection.getDestination(), "SBFC_FACTORY_CALENDAR_TRANSFER");
			BAPIHelper.callBAPI(liveConnection.getDestination(), function);
		} catch (Exception e) {
			Tracer.info(e.getMessage());
			m_errorMsg += e.getMessage() + ". ";
			return null;
		} finally {
			// Disconnect is tried only when a connection was made, and a failure there is printed
			// and not thrown, so it does not replace the method's result.
			try {
				if (liveConnection != null) {
					wrapper.disconnect(liveConnection);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			liveConnection = null;
		}
		// Reached only after a successful call, so function is set here; the table is read after
		// disconnecting, from the values the call returned.
		return function.getTableParameterList().getTable("E_T_TFACS");
	}

	/**
	 * For each requested calendar it looks up every requested year in its account's table and
	 * writes one file holding all years found; years that are not found are recorded as missing
	 * while the found ones are still written.
	 */
	private void findCalendars() throws Exception {

		JSONObject yearArrayObj = null;

		boolean calFound = false;

		for (int calIndex = 0; calIndex < m_calendarInfoFromReq.length(); calIndex++) {

			JSONObject currentCal = m_calendarInfoFromReq.getJSONObject(calIndex);
			Tracer.info("currentCal: " + currentCal);

			/** Holds calendar years list ("Years" array, stored as "When" in aapiCalendarObj) */
			yearArrayObj = new JSONObject();

			// org.json's get throws JSONException on a missing key, which ends the whole request
			// through the catch in call.
			String account = currentCal.get("cp").toString();
			String name = currentCal.get("name").toString();
			String alias = currentCal.get("alias").toString();
			String description = currentCal.get("description").toString();
			JSONArray years = currentCal.getJSONArray("years");

			// The table is fetched again for every calendar entry, so entries sharing one account
			// each open their own connection.
			m_calendarsTable = getCalendars(account);

			if (m_calendarsTable != null) {

				for (Object year : years) {
					calFound = false;

					String calendarDaysString = "";

					// search for the calendar and its year and get its
					// string
					// calendar string is a string of 0 and 1 per month
					// finding the calendar in the calendar table

					Tracer.info("Looking for requested calendar " + name + "_" + year.toString());

					for (int rowIndex = 0; rowIndex < m_calendarsTable.getNumRows(); rowIndex++) {
						m_calendarsTable.setRow(rowIndex);
						String tableCalendarName = m_calendarsTable.getString("IDENT");
						String tableCalendarYear = m_calendarsTable.getString("JAHR");

						Tracer.info("comparing calName = " + tableCalendarName + " and calYear = " + tableCalendarYear);

						// IDENT must equal name and JAHR must equal the year's string form
						// exactly; only the first matching row is used.
						if ((tableCalendarName.compareTo(name) == 0) && (tableCalendarYear.compareTo(year.toString()) == 0)) {
							Tracer.info("found a calendar that matches");
							JSONObject yearObject = new JSONObject();
							yearObject.put("Year", year.toString());
							for (int mon = 1; mon <= 12; mon++) {
								String monNum = String.format("MON%02d", mon);

								Tracer.info("Getting days for month = " + monNum);
								calendarDaysString = m_calendarsTable.getString(monNum);
								// Month.of gives JANUARY, FEBRUARY and so on; the first three
								// letters form the key, for example JAN.
								String monthShortName = Month.of(mon).toString().substring(0, 3);

								Character runIndicator = new Character('1');
								// Each '1' at index i records day i+1. accumulate stores the first
								// day as a plain string and turns the key into an array from the
								// second one on, so "0110" gives JAN: ["2","3"]; a month with one
								// such day holds a single string, and a month with none gets no
								// key.
								for (int i = 0, n = calendarDaysString.length(); i < n; i++) {
									Character dayValue = calendarDaysString.charAt(i);
									if (dayValue.equals(runIndicator)) {
										yearObject.accumulate(monthShortName, Integer.toString(i + 1));
									}
								}
							}
							yearArrayObj.append("Years", yearObject);
							calFound = true;
							break;
						}
					}
					
					// An entry has the form account_year_name plus the separator that call trims
					// later.
					m_missingCalendars += (calFound) ? "" : account + "_" + year.toString() + "_" + name + " | ";
				}

				// A file is written only when at least one requested year of this calendar was
				// found.
				if (!yearArrayObj.isEmpty()) {
					JSONObject aapiCalendarObj = new JSONObject();
					aapiCalendarObj.put("When", yearArrayObj);
					aapiCalendarObj.put("Type", REGULAR_CALENDAR_STRING);
					aapiCalendarObj.put("Description", description);
					aapiCalendarObj.put("Alias", alias);
					aapiCalendarObj.put("Server", m_server);

					JSONObject aapiCalendarWrapperObj = new JSONObject();
					// The single top-level key, account_name, matches the file name.
					aapiCalendarWrapperObj.put(account + "_" + name, aapiCalendarObj);

					Tracer.info("calendarObj" + aapiCalendarWrapperObj.toString());

					FileWriter calendarfile = null;
					
					String calOutFileName = new String(m_outPath + File.separator + account + "_" + name + ".json");
					try {
						Path outDir = Paths.get(m_outPath).toAbsolutePath().normalize();
						// Both paths are made absolute and normalized, so an account or name with
						// .. or separators that resolves outside the output directory raises an
						// IOException, which is recorded in m_errorMsg and no file is written.
						if (!Paths.get(calOutFileName).toAbsolutePath().normalize().startsWith(outDir)) {
							throw new IOException("Calendar file " + calOutFileName + " is not within output path " + m_outPath);
						}
						calendarfile = new FileWriter(calOutFileName);
						calendarfile.write(aapiCalendarWrapperObj.toString());
						m_writtenFilesCount += 1;
					} catch (IOException e) {
						m_errorMsg += "Error writing calendar file " + e.getMessage() + ". ";
					} finally {
						// flush and close run even after a write error; an exception from them is
						// not caught here and ends the request through call.
						if (calendarfile != null) {
							calendarfile.flush();
							calendarfile.close();
						}
					}
				}
			}
		}

	}

	@Override
	public String toString() {
		return "Import calendar Json";
	}

}
