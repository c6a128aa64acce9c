package com.zaldetra.ctm.cmsap.output;

import com.zaldetra.ctm.cmsap.domain.account.AccountManager;
import com.zaldetra.ctm.cmsap.domain.account.wrapper.AccountWrapper;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.CommandStatus;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.job.submit.BaseSubmitCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.sysout.BaseSysoutCommand;
import com.zaldetra.ctm.cmsap.persistence.CommandPersistenceHandler;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

/**
 * The class is an output handler that dumps its content into a sysout dir. the operation itself
 *  puts all of its context itself. 
 * 
 */
public class SysoutOutputHandler extends OutputHandler {

    /**
     * Specify weither to append or disregard from appending arguments.
     * 
     */
    private enum CM_BOOL {
	Y, N
    }

    /**
     * Relative to the working directory, so "../../sysout" moves with the process start directory.
     */
    public static final String SYSOUT_PATH = ".." + File.separator + ".."
	    + File.separator + "sysout";

    /**
     * Init a static sysout path. when it is unable to created than print an
     * error to the log.
     */
    static {
	// Runs once at class load. mkdir creates only the last level, and a failure is only logged, so
	// later writes to the sysout file can still fail.
	File sysoutDir = new File(SYSOUT_PATH);
	if (!sysoutDir.isDirectory() || !sysoutDir.exists()) {
	    try {
		if (!sysoutDir.mkdir()) {
		    Tracer.error("Unable to create sysout dir because of an unspecified error");
		}
	    } catch (Exception e) {
		Tracer.error("Unable to create sysout dir", e);
	    }
	}
    }

    public static final String SysoutFilePath = "SYSOUT_FILE_PATH";
    private BaseSubmitCommand _submitCommand = null;
    private String _outputFilePath;
    private File _outputFile;
    private Properties _dsect;
    private Map<BaseCMCommand.RequestServices, Object> _context;
    private CM_BOOL _appendOutput;
    private CM_BOOL _appendLog;

    /**
     * Construct an output handler with the according to a submit command
     * (includes a Dsect). The dsect will get a contexted version of the path to
     * the log file and knows if to append the log or outpiut to the Control-M
     * Server log.
     */
    public SysoutOutputHandler(BaseSubmitCommand command,
	    Map<BaseCMCommand.RequestServices, Object> context) {
	_submitCommand = command;
	_dsect = _submitCommand.getRequestDsect();
	String orderNo = _dsect.getProperty("ORDERNO");
	String runNo = _dsect.getProperty("RUNNO");
	// Example: ORDERNO "ab12" and RUNNO "007" give "../../sysout/AB12_7". A non-numeric RUNNO
	// throws NumberFormatException, and a missing ORDERNO throws NullPointerException.
	_outputFilePath = SYSOUT_PATH + File.separator + orderNo.toUpperCase()
		+ "_" + Integer.parseInt(runNo);
	_outputFile = new File(_outputFilePath);
	_dsect.setProperty(SysoutFilePath, _outputFilePath);
	_context = context;
	// Only the exact strings "Y" and "N" are accepted; anything else throws
	// IllegalArgumentException. AppendLog defaults to Y and AppendOutput to N.
	_appendLog = CM_BOOL.valueOf(_dsect.getProperty("AppendLog",
		CM_BOOL.Y.toString()));
	_appendOutput = CM_BOOL.valueOf(_dsect.getProperty("AppendOutput",
		CM_BOOL.N.toString()));
    }

    /**
     * Construct an output handler with the according to a sysout command
     * (includes a Dsect). The dsect will get a contexted version of the path to
     * the log file.
     */
    public SysoutOutputHandler(BaseSysoutCommand command) {
	_dsect = command.getRequestDsect();
	String orderNo = _dsect.getProperty("ORDERNO");
	String runNo = _dsect.getProperty("RUNNO");
	_outputFilePath = SYSOUT_PATH + File.separator + orderNo.toUpperCase()
		+ "_" + Integer.parseInt(runNo);
	_outputFile = new File(_outputFilePath);
	_dsect.setProperty(SysoutFilePath, _outputFilePath);
    }

    public String getOutputFilePath() {
	return _outputFilePath;
    }

    /**
     * outputCommandResult writes the result to the output file, unless
     * appending the output was disabled.
     */
    @Override
    public void outputCommandResult(String result) {
	// Only an explicit N suppresses the result. A handler built from a sysout command has no flag
	// and therefore always appends.
	if (_appendOutput == CM_BOOL.N)
	    return;
	appendToOutput(result);
    }

    /**
     * The command information will arrive on different scope. There is an order
     * for the log, it is divided into different sections
     */
    @Override
    public void outputCommandInformation() {

	if (_appendLog == CM_BOOL.N) {
	    // With both disabled, a notice is written. With only the log disabled, nothing is written
	    // here.
	    if (_appendOutput == CM_BOOL.N)
		appendToOutput("Job log and output were requested not to be appended\n");
	    return;
	}

	if (_context == null) {
	    return;
	}

	String accountName = _dsect
		.getProperty("AccountName");
	AccountWrapper account = ((AccountManager) _context
		.get(BaseCMCommand.RequestServices.ACCOUNT_MANAGER))
		.getAccountWrapper(accountName);
	account.setRequestDsect(_dsect);

	appendToOutput("Environment information:\n");
	appendToOutput("+--------------------+--------------------------------------------------+\n");
	// Cells are padded and cut to 20 and 50 characters. "ConnectionHelper Name" has 21 characters
	// and prints as "ConnectionHelper Nam".
	appendToOutput(String.format("|%-20.20s|%-50.50s|\n",
		"ConnectionHelper Name", accountName));
	appendToOutput("+--------------------+--------------------------------------------------+\n\n\n");

	appendToOutput("Request statement:\n");
	appendToOutput("------------------\n");

	try {
	    appendToOutput(_submitCommand.getSubmitStatement() + "\n\n\n");
	} catch (Exception e) {
	    // A failing statement is replaced by a placeholder so that the remaining sections are
	    // still written.
	    appendToOutput("Statement is unreachable\n\n\n");
	}

	// This header is written last so that job output appended afterwards falls under it.
	if (_appendOutput == CM_BOOL.Y) {
	    appendToOutput("Job output:\n");
	    appendToOutput("-----------\n");
	}
    }

    @Override
    public void outputCommandFailure(Exception exception) {
	appendToOutput("Job failure message:\n");
	appendToOutput(String.format("%s\n", exception.getMessage()));
    }

    @Override
    public OutputStream getOutputStream() throws Exception {
	// Opened in append mode so earlier sections are kept. The caller owns the returned stream and
	// must close it.
	return new FileOutputStream(this._outputFile, true);
    }

    @Override
    public long getOutputSize() {
	// File.length is 0 when the file does not exist yet.
	return _outputFile.length();
    }

    @Override
    public boolean appendLogEnabled() {
	return _appendLog == CM_BOOL.Y;
    }

    @Override
    public boolean appendOutputEnabled() {
	return _appendOutput == CM_BOOL.Y;
    }

    /**
     * This information can be partial. The information is taken from the
     * status properties of the job.
     */
    @Override
    public void outputRunStatistics() {

	if (_appendLog == CM_BOOL.N)
	    return;

	CommandPersistenceHandler presistance = (CommandPersistenceHandler) this._context
		.get(BaseCMCommand.RequestServices.PERSISTENCE_HANDLER);
	Properties statusProp = presistance.getStatusProperties(_dsect);
	appendToOutput("\n\n\n");
	appendToOutput("Job statistics:\n");
	appendToOutput("+-------------------------+-------------------------+\n");
	// A status key that is absent prints as "null". Values longer than 25 characters are cut.
	appendToOutput(String.format("|%-25.25s|%-25.25s|\n",
		"SAPstart Time",
		statusProp.getProperty(CommandStatus.StatusKey.StartTime.toString())));
	appendToOutput("+-------------------------+-------------------------+\n");
	appendToOutput(String.format("|%-25.25s|%-25.25s|\n", "End Time",
		statusProp.getProperty(CommandStatus.StatusKey.EndTime.toString())));
	appendToOutput("+-------------------------+-------------------------+\n");
	appendToOutput(String.format("|%-25.25s|%-25.25s|\n", "Elapsed Time",
		statusProp.getProperty(CommandStatus.StatusKey.ElapsedTime.toString())));
	appendToOutput("+-------------------------+-------------------------+\n");
	appendToOutput("Exit Code    = "
		+ statusProp.getProperty(CommandStatus.StatusKey.ExitCode.toString()) + "\n");
	appendToOutput("Exit Message = "
		+ statusProp.getProperty(CommandStatus.StatusKey.ExitMessage.toString())
		+ "\n\n\n");
    }
}
