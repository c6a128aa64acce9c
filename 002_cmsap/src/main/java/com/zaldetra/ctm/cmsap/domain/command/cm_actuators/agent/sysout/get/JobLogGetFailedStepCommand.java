/*
 * Finds the highest step number mentioned in a SAP job log. It calls BAPI_XBP_JOB_JOBLOG_READ for
 * the requested job name and count, then disconnects. The JOB_PROTOCOL rows are scanned for text
 * starting with "step", and the largest number found is returned as FAILED_STEP, or 0 if none is
 * found.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.sysout.get;

import com.zaldetra.ctm.cmsap.data.ECSCM;
import com.zaldetra.ctm.cmsap.domain.account.LiveConnection;
import com.zaldetra.ctm.cmsap.domain.account.wrapper.AccountWrapper;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;
import com.zaldetra.ctm.cmsap.jco_layer.BAPIHelper;
import com.zaldetra.ctm.cmsap.util.Tracer;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoTable;

import java.util.Map;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

@CommandAnnotation(action = JobLogGetFailedStepCommand.Action)
public class JobLogGetFailedStepCommand extends BaseCMCommand {
	static final public String Action = "CTMSAP_JOB_LOG_GET_FAILED_STEP_REQUEST";

	private static final String REQUEST_RESULT = "FAILED_STEP";
		
	public JobLogGetFailedStepCommand(Map<RequestServices, Object> context)
			throws Exception {
		super(context);
	}

	@Override
	public String toString() {
		return "Get Failed Step From Job Log";
	}
	
	public String call() throws Exception 
	{
		Tracer.info("Starting: CTMSAP_JOB_LOG_GET_FAILED_STEP_REQUEST");
	
		// Stays 0 when no row starts with "step" or the first such row fails to parse.
		int stepNumber = 0;
		
		String account = getRequestContext().getRequestHeader().getDESTINATION();
		AccountWrapper wrapper = getAccountManager().getAccountWrapper(account);
		
		String jobCount = getRequestDsect().getProperty("JOBCOUNT");
		String jobName = getRequestDsect().getProperty("JOBNAME");	
		String orderno = getRequestDsect().getProperty("orderno", "");
		String runno = getRequestDsect().getProperty("runno", "");
		
		Tracer.info("JOBCOUNT: " + jobCount);
		Tracer.info("JOBNAME: " + jobName);		
		
		LiveConnection liveConnection = null;
		
		JCoFunction function;
		try 
		{
			liveConnection = wrapper.connect();
			
			function = BAPIHelper.getFunction(liveConnection.getDestination(),"BAPI_XBP_JOB_JOBLOG_READ", orderno, runno);
			
			function.getImportParameterList().setValue("EXTERNAL_USER_NAME", wrapper.getAccount().getSAPR3USER());
			function.getImportParameterList().setValue("JOBNAME", jobName);
			function.getImportParameterList().setValue("JOBCOUNT", jobCount);
			BAPIHelper.callBAPI(liveConnection.getDestination(), function, orderno, runno);
		}
		finally
		{
			// Disconnects whether or not the BAPI call succeeded.
			wrapper.disconnect(liveConnection);
			liveConnection = null;
		}
		
		// Any error while scanning is logged, and the highest step found so far is still reported.
		// For example, a row "step" with no second word throws ArrayIndexOutOfBoundsException.
		try
		{
			JCoTable table = function.getTableParameterList().getTable("JOB_PROTOCOL");
			int rowIndex=0;
			while (rowIndex<table.getNumRows()){
				table.setRow(rowIndex);
				
				String text = table.getString("TEXT");
				String lowerCaseText = text.toLowerCase();
				String [] words;
				
				// Lines of the form "step <n> ..." mark the step being executed
				if (lowerCaseText.startsWith("step"))
				{
					// Splits on single spaces: "Step 002 started" gives words[1] = "002", which
					// parses to 2. A double space leaves an empty word and fails to parse.
					words = lowerCaseText.split(" ");
					String currentStepStr = words[1];
					int currentStepNum = Integer.parseInt(currentStepStr);
					// Keeps the maximum, so rows out of order still yield the highest step. Rows
					// "step 1", "step 3", "step 2" give 3.
					if (currentStepNum > stepNumber)
					{
						stepNumber = currentStepNum;
						Tracer.info("at step: " + stepNumber);
					}
				}
				
				rowIndex++;
			}	
		}
		catch(Exception e)
        {
			Tracer.error("Failed to write sysout: " + e.getLocalizedMessage());
        }
       
		//constructing the response xml
		ECSCM response = createNewResponse();
		// The step number is sent as decimal text, for example "3".
		response.setHEADER(getRequestContext().getRequestHeader());		
		response.getBODY()
				.getAny()
				.add(new JAXBElement<String>(new QName(REQUEST_RESULT), String.class, String.valueOf(stepNumber)));

		Tracer.info("Ended: CTMSAP_JOB_LOG_GET_FAILED_STEP_REQUEST");
		return getResponseMarshaller().marshalResponse(response);
	}
}
