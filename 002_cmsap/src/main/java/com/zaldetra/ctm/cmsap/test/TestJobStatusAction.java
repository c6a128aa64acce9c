/*
 * Queries, once, the status of an existing SAP background job named by the command's job name and
 * job count, and prints the mapped status. Unlike polling, it makes a single status call and never
 * waits, aborts or deletes the job. The call's timing is added to abapProgramTimings and printed
 * after logout.
 */
package com.zaldetra.ctm.cmsap.test;

import com.zaldetra.ctm.cmsap.jco_layer.BAPIHelper;
import com.sap.conn.jco.JCoFunction;

/**
 * runs bapi job status and dumps result to console
 */
public class TestJobStatusAction extends SAPJobAction {

	public TestJobStatusAction(SapcmbeCommand command) {
		super(command);
	}

	@Override
	void execute() throws Exception {

		try {
			login();

			getSapJobStatusOnce();

			// The elapsed time covers login and the single status call.
			actionEndTime = System.currentTimeMillis();
			System.out.println("Total time taken for job execution (ms): " + (actionEndTime - actionStartTime));

		} catch (Exception e) {
			throw e;
		} finally {
			// Runs even when the status call throws, so the session is closed and the timings are
			// still printed.
			logout();
			printApiStartEnd(getSapcmbeCommand().isTracerEnabled());
		}
	}

	private void getSapJobStatusOnce() throws Exception {

		long startTime = System.currentTimeMillis();
		JCoFunction statusJob = BAPIHelper.getFunction(getJcoDestination(), "BAPI_XBP_JOB_STATUS_GET");
		statusJob.getImportParameterList().setValue("JOBNAME", getSapcmbeCommand().getJobName());
		// The job count comes from the command, so the job must already exist under that name and
		// count.
		statusJob.getImportParameterList().setValue("JOBCOUNT", getSapcmbeCommand().getJobCount());
		statusJob.getImportParameterList().setValue("EXTERNAL_USER_NAME", getSapcmbeCommand().getSapUserName());
		BAPIHelper.callBAPI(getJcoDestination(), statusJob);
		String status = statusJob.getExportParameterList().getString("STATUS");
		// The raw STATUS code is replaced by its mapped value before printing.
		status = Sap_job_status.valueOf(status).getValue();

		abapProgramTimings.add(new java.util.AbstractMap.SimpleEntry<String, java.util.AbstractMap.SimpleEntry<Long, Long>>(
				"BAPI_XBP_JOB_STATUS_GET", new java.util.AbstractMap.SimpleEntry<Long, Long>(startTime, System.currentTimeMillis())));
		System.out.println("JOB Status for job " + getSapcmbeCommand().getJobName() + " with count "
				+ getSapcmbeCommand().getJobCount() + " is: " + status);
	}

}
