/*
 * Fetches an SAP job's log and appends it, as a formatted text table, to the job's sysout file,
 * then replies with OK or FAILED. The constructor picks the file encoding from the agent's I18N
 * parameter. call() connects through the account named in the request header, calls
 * BAPI_XBP_JOB_JOBLOG_READ, and asks BAPI_USER_GET_DETAIL for the SAP user's date format, which
 * getDateFormatPatternFromDefaults turns into a pattern. It disconnects before touching the file,
 * then retries the write up to 40 times. The outcome is returned as a REQUEST_RESULT element in a
 * marshalled ECSCM response.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.sysout.get;

import com.zaldetra.ctm.cmsap.data.ECSCM;
import com.zaldetra.ctm.cmsap.domain.account.LiveConnection;
import com.zaldetra.ctm.cmsap.domain.account.wrapper.AccountWrapper;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;
import com.zaldetra.ctm.cmsap.exe.CTMAgent;
import com.zaldetra.ctm.cmsap.jco_layer.BAPIHelper;
import com.zaldetra.ctm.cmsap.util.Tracer;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

/**
 * Command for Job Log data retrieval
 * 
 */

// CTMSAP_JOB_LOG_READ_REQUEST
@CommandAnnotation(action = JobLogReadCommand.Action)
public class JobLogReadCommand extends BaseCMCommand {
    public static final String Action = "CTMSAP_JOB_LOG_READ_REQUEST";
    
    /**
     * Set only by the constructor and read in call() to choose UTF-8 or ISO-8859-1 for the sysout
     * writer.
     */
    boolean cjkUsed = false;

    private static final String  BAPI_USER_GET_DETAIL     = "BAPI_USER_GET_DETAIL";
    /**
     * Fallback used when the user-detail call fails, the DATFM code is not one of the six known
     * codes, or reading the code throws.
     */
    private static final String  DEFAULT_DATE_PATTERN     = "dd.MM.yyyy";

    /**
     * Constructor added for jobLogRead command
     * 
     * @param context
     * @throws Exception
     */
    public JobLogReadCommand(Map<RequestServices, Object> context)
            throws Exception {
        super(context);
        // The comparison ignores case, so "cjk" also selects UTF-8; null or any other value
        // selects ISO-8859-1.
        String I18N = CTMAgent.getConfigParameter("I18N", true);
        Tracer.debug("Agent parameter I18N is set to: " + I18N);
        if (I18N != null && I18N.compareToIgnoreCase("CJK") == 0) {
            cjkUsed = true;
            Tracer.info("Replies are sent in UTF-8 as Agent is set to " + "CJK");
        } else {
            cjkUsed = false;
            Tracer.debug("Replies are sent in ISO-8859-1 as Agent is set to " + "Latin-1");
        }
    }

    /**
     * Return a string describing this command.
     */
    @Override
    public String toString() {
        return "Get Job Log";
    }

    /**
     * Call for SAP to access Job Log
     */
    @Override
    public String call() throws Exception {
        Tracer.info("Starting: CTMSAP_JOB_LOG_READ_REQUEST");
        String res = "OK";
        String errMsg = "";
        // The destination in the request header names the account whose wrapper gives both the
        // connection and the SAP user name sent to both BAPIs.
        String account = this.getRequestContext().getRequestHeader().getDESTINATION();
        AccountWrapper wrapper = getAccountManager().getAccountWrapper(account);

        // Get parameters from request
        String jobCount = this.getRequestDsect().getProperty("JOBCOUNT");
        String jobName = this.getRequestDsect().getProperty("JOBNAME");
        String sysoutPath = this.getRequestDsect().getProperty("SYSOUT_PATH");

        // Read agent-to-server data
        String orderno = this.getRequestDsect().getProperty("orderno", "");
        // orderno and runno default to empty strings and are passed with every getFunction and
        // callBAPI call.
        String runno = this.getRequestDsect().getProperty("runno", "");

        Path path = Paths.get(sysoutPath);
        // A relative SYSOUT_PATH is resolved two directories above the working directory, so
        // "sysout/j1" becomes "../../sysout/j1" where the separator is "/".
        if (!path.isAbsolute()) {
            Tracer.info("Got relative path, Adding path to Agent directory");
            sysoutPath = ".." + System.getProperty("file.separator") + ".."
                    + System.getProperty("file.separator") + sysoutPath;
        }
        Tracer.info("JOBCOUNT: " + jobCount);
        Tracer.info("JOBNAME: " + jobName);
        Tracer.info("SYSOUT_PATH: " + sysoutPath);

        LiveConnection liveConnection = null;
        JCoFunction function = null;
        String dateFormatPattern = DEFAULT_DATE_PATTERN;
        try {
            // The outer try has no catch, so a failure while connecting or in the job log BAPI
            // leaves call() with that exception and no reply, while the finally still disconnects.
            liveConnection = wrapper.connect();

            function = BAPIHelper.getFunction(liveConnection.getDestination(), "BAPI_XBP_JOB_JOBLOG_READ", orderno,
                    runno);

            String sapr3user = wrapper.getAccount().getSAPR3USER();
            // The log is requested for the job named by JOBNAME and JOBCOUNT, on behalf of the
            // account's SAP user.
            function.getImportParameterList().setValue("EXTERNAL_USER_NAME", sapr3user);
            function.getImportParameterList().setValue("JOBNAME", jobName);
            function.getImportParameterList().setValue("JOBCOUNT", jobCount);

            BAPIHelper.callBAPI(liveConnection.getDestination(), function, orderno, runno);

            /*
             * Try to get the date format from user in SAP. if failed, then
             * dateFormatPattern is set to be default as DEFAULT_DATE_PATTERN
             */
            try {
                // Any failure in this lookup is logged and only costs the date format; the job log
                // result is kept.
                Tracer.info("Calling " + BAPI_USER_GET_DETAIL + ". Get date format for user: " + sapr3user);
                JCoFunction getUserDefaultsFunc = BAPIHelper.getFunction(liveConnection.getDestination(),
                        BAPI_USER_GET_DETAIL, orderno, runno);
                getUserDefaultsFunc.getImportParameterList().setValue("USERNAME", sapr3user);

                BAPIHelper.callBAPI(liveConnection.getDestination(), getUserDefaultsFunc, orderno, runno);
                dateFormatPattern = getDateFormatPatternFromDefaults(getUserDefaultsFunc);
                Tracer.info("dateFormatPattern = " + dateFormatPattern);
            } catch (Exception e) {
                Tracer.info("Failed to get user's date format. Use default:" + DEFAULT_DATE_PATTERN);
                dateFormatPattern = DEFAULT_DATE_PATTERN;
                Tracer.info("Exception: " + e.getMessage());
            }

        } finally {
            // Disconnecting here is possible because the JOB_PROTOCOL table is read later from the
            // function object, which already holds the call's results.
            wrapper.disconnect(liveConnection);
            liveConnection = null;
        }
        
        SimpleDateFormat sdf;
        Writer out = null;
        // a failed try's lines are cut off again, so each try appends the job log to the file as it was
        long sysoutLength = new File(sysoutPath).length();

        // At most 40 tries, with a 50 ms pause after each failed one, so about 2 seconds of
        // waiting if every try fails.
        for (int i = 0; i < 40; i++) {
            // res is reset so each try is judged on its own, while errMsg keeps the message of the
            // latest failure for the final log line.
            res = "OK";
            try {
                // Opened in append mode so content before sysoutLength is kept; when the file did
                // not exist its length reads as 0 and the log starts the file.
                FileOutputStream sysoutStream = new FileOutputStream(sysoutPath, true);
                sysoutStream.getChannel().truncate(sysoutLength);
                if (cjkUsed) {
                    out = new BufferedWriter(new OutputStreamWriter(sysoutStream,
                            "UTF-8"));
                } else {
                    out = new BufferedWriter(new OutputStreamWriter(sysoutStream,
                            "ISO-8859-1"));
                }

                // The header is written again on each try, since the truncation above removed
                // whatever an earlier try wrote.
                out.write("   Date      Time     Class  No.   Message\n");
                out.write("--------------------+------------+--------\n");

                JCoTable table = function.getTableParameterList().getTable("JOB_PROTOCOL");

                // Each JOB_PROTOCOL row becomes one line: date, time, message class, message
                // number and text.
                for (int rowIndex = 0; rowIndex < table.getNumRows(); rowIndex++) {
                    table.setRow(rowIndex);
                    String msgId = table.getString("MSGID");
                    String msgNo = table.getString("MSGNO");
                    String text = table.getString("TEXT");
                    Date enterTime = table.getTime("ENTERTIME");
                    Date enterDate = table.getDate("ENTERDATE");

                    Calendar cal = Calendar.getInstance();
                    // A new SimpleDateFormat is built for each row, first with the user's date
                    // pattern and then with the fixed time pattern.
                    sdf = new SimpleDateFormat(dateFormatPattern);
                    cal.setTime(enterDate);
                    String dateStr = sdf.format(cal.getTime());

                    Tracer.info("dateStr: " + dateStr);

                    sdf = new SimpleDateFormat("HH:mm:ss");
                    cal.setTime(enterTime);
                    String timeStr = sdf.format(cal.getTime());

                    Tracer.info("timeStr: " + timeStr);

                    // The message class is left-justified to 6 characters and the number, after a
                    // space, to 3, so "00" and "516" give "00     516".
                    out.write(dateStr + " " + timeStr + " | " + String.format("%1$-6s", msgId) + String.format(" %1$-3s", msgNo)
                            + " | " + text + "\n");
                }
            } catch (SecurityException e) {
                Tracer.info("Try " + i + ", Failed to write sysout: " + e.getLocalizedMessage());
                res = "FAILED";
                errMsg = e.getLocalizedMessage();
            } catch (FileNotFoundException e) {
                Tracer.info("Try " + i + ", Failed to write sysout: " + e.getLocalizedMessage());
                res = "FAILED";
                errMsg = e.getLocalizedMessage();
            } catch (IOException e) {
                Tracer.info("Try " + i + ", Failed to write sysout: " + e.getLocalizedMessage());
                res = "FAILED";
                errMsg = e.getLocalizedMessage();
            } catch (Exception e) {
                Tracer.info("Try " + i + ", Failed to write sysout: " + e.getLocalizedMessage());
                res = "FAILED";
                errMsg = e.getLocalizedMessage();
            } finally {
                if (out != null) {
                    out.close();
                }
            }
            // The first successful try ends the retries.
            if (res.compareToIgnoreCase("OK") == 0) {
                Tracer.info("Try " + i + ", succeeded writing joblog to sysout");
                break;
            }
            Thread.sleep(50);
        }
        // When all tries fail this is only logged; the reply still carries FAILED rather than
        // throwing.
        if (res.compareToIgnoreCase("OK") != 0) {
            Tracer.error("failed writing joblog to sysout, error: " + errMsg);
        }

        ECSCM response = this.createNewResponse();
        response.setHEADER(this.getRequestContext().getRequestHeader());
        // The reply body holds a single REQUEST_RESULT element with "OK" or "FAILED".
        response.getBODY().getAny().add(new JAXBElement<String>(new QName("REQUEST_RESULT"), String.class, res));

        Tracer.info("Ended: CTMSAP_JOB_LOG_READ_REQUEST");
        return getResponseMarshaller().marshalResponse(response);
    }

    /**
     * Gets date format pattern from SAP DEFAULTS key DATEFM("Format of the
     * date") DATFM DATFM table contains code for 6 type of date formats: 2 -
     * MM/DD/YYYY ; 3 - MM-DD-YYYY ; 4 - YYYY.MM.DD ; 5 - YYYY/MM/DD ; 6 -
     * YYYY-MM-DD ; 1 - DD.MM.YYYY
     * 
     * @param getUserDefaultsFunc
     * @return String on of 6 type of date format pattern or DEFAULT_DATE_PATTERN in
     *         case of error
     */
    private String getDateFormatPatternFromDefaults(JCoFunction getUserDefaultsFunc) {

        Tracer.info("getDateFormatPatternFromDefaults");
        try {
            // DATFM is read from the DEFAULTS export structure of BAPI_USER_GET_DETAIL; a null
            // value makes the switch throw, which the catch turns into the default.
            JCoStructure structure = getUserDefaultsFunc.getExportParameterList().getStructure("DEFAULTS");
            String DATEFM = structure.getString("DATFM");
            Tracer.info("DATEFM: <" + DATEFM + ">");

            // Codes "1" to "6" map to fixed patterns, for example "4" gives yyyy.MM.dd; a blank or
            // unknown code falls through to the default.
            switch (DATEFM) {
            case "1":
                return "dd.MM.yyyy";
            case "2":
                return "MM/dd/yyyy";
            case "3":
                return "MM-dd-yyyy";
            case "4":
                return "yyyy.MM.dd";
            case "5":
                return "yyyy/MM/dd";
            case "6":
                return "yyyy-MM-dd";
            default:
                break;
            }

        } catch (Exception e) {
            Tracer.info("Failed to get the date format. Use default: " + DEFAULT_DATE_PATTERN);
            Tracer.info("Exception: " + e.getMessage());
        }

        return DEFAULT_DATE_PATTERN;
    }

}
