/*
 * Creates a background job in SAP over JCo, runs one ABAP program in it, waits for it to end, then
 * deletes it, failing if the job did not finish. execute drives a fixed chain of private BAPI
 * wrappers: open (which returns the job count), add step, close, confirm, start, poll status, read
 * the definition, delete. The job name from the command and the job count returned by the open
 * call identify the job in every later call. Each wrapper appends a name plus start/end
 * millisecond pair to the inherited abapProgramTimings list, which is printed after logout.
 */
package com.zaldetra.ctm.cmsap.test;

import com.zaldetra.ctm.cmsap.jco_layer.BAPIHelper;
import com.sap.conn.jco.JCoFunction;

public class TestJobExecuteAction extends SAPJobAction {

	public TestJobExecuteAction(SapcmbeCommand command) {
		super(command);
	}

	@Override
	public void execute() throws Exception {

		try {
			
			// The session must be open before any BAPI lookup or call; the finally block closes it
			// on both success and failure.
			login();

			// The job count is only known after the open call, so it is threaded through every
			// later step.
			String jobCount = openSAPJob();
			addBapiStepToJob(jobCount);
			closeSAPJob(jobCount);
			// Unlike the other wrappers, the confirm call is sent with only the external user
			// name, not the job name or count.
			confirmSAPJob();
			startSAPJobAsap(jobCount);
			String status = getJobStatus(jobCount);
			// A timed-out poll leaves the job running, so it is aborted and polled again to report
			// what state it ended in.
			if(status.equals(SAPJobAction.Sap_job_status.valueOf("T").getValue())) {
				System.out.println("Job timed out before completion.");
				abortSAPJob(jobCount);
				// The reported status combines both results, e.g. the timeout value followed by "
				// --> " and the status polled after the abort.
				status = SAPJobAction.Sap_job_status.valueOf("T").getValue()+ " --> " + getJobStatus(jobCount);
			}
			// The end time is taken before the definition read and delete, so the printed total
			// covers only creation through the final poll.
			actionEndTime = System.currentTimeMillis();
			System.out.println("\nTotal time taken for job execution (ms): " + (actionEndTime - actionStartTime));

			// The definition is read before the delete, while the job still exists under this name
			// and count.
			getJobDefinition(jobCount);

			deleteSAPJob(jobCount);

			System.out.println("\nFinal JOB Status for job " + getSapcmbeCommand().getJobName() + " : " + status);
			// Any result other than the finished value fails the action, including the aborted
			// value and the combined timeout string.
			if (!status.equals(SAPJobAction.Sap_job_status.valueOf("F").getValue())) {
				throw new RuntimeException("Job did not finish successfully. Final status: " + status);
			}
		} catch (Exception ex) {
			
			// Rethrown unchanged; the finally block still logs out and prints the timings.
			throw ex;
		}  finally {
			logout();
			printApiStartEnd(getSapcmbeCommand().isTracerEnabled());
		}

	}
	
	/**
	 * Deletes the job identified by name and count, and records the call's duration in
	 * abapProgramTimings.
	 */
	private void deleteSAPJob(String jobCount) throws Exception {

		long startTime = System.currentTimeMillis();
		JCoFunction deleteJob = BAPIHelper.getFunction(getJcoDestination(), "BAPI_XBP_JOB_DELETE");
		deleteJob.getImportParameterList().setValue("JOBNAME", getSapcmbeCommand().getJobName());
		deleteJob.getImportParameterList().setValue("JOBCOUNT", jobCount);
		deleteJob.getImportParameterList().setValue("EXTERNAL_USER_NAME", getSapcmbeCommand().getSapUserName());
		BAPIHelper.callBAPI(getJcoDestination(), deleteJob);
		// Each wrapper records one entry: the BAPI name mapped to its start and end times in
		// milliseconds.
		abapProgramTimings.add(new java.util.AbstractMap.SimpleEntry<String, java.util.AbstractMap.SimpleEntry<Long, Long>>(
				"BAPI_XBP_JOB_DELETE", new java.util.AbstractMap.SimpleEntry<Long, Long>(startTime, System.currentTimeMillis())));

		System.out.println("\nJOB DELETED: " + getSapcmbeCommand().getJobName());
	}

	private void abortSAPJob(String jobCount) throws Exception {

		long startTime = System.currentTimeMillis();
		JCoFunction abortJob = BAPIHelper.getFunction(getJcoDestination(), "BAPI_XBP_JOB_ABORT");
		abortJob.getImportParameterList().setValue("JOBNAME", getSapcmbeCommand().getJobName());
		abortJob.getImportParameterList().setValue("JOBCOUNT", jobCount);
		abortJob.getImportParameterList().setValue("EXTERNAL_USER_NAME", getSapcmbeCommand().getSapUserName());
		BAPIHelper.callBAPI(getJcoDestination(), abortJob);
		abapProgramTimings.add(new java.util.AbstractMap.SimpleEntry<String, java.util.AbstractMap.SimpleEntry<Long, Long>>(
				"BAPI_XBP_JOB_ABORT", new java.util.AbstractMap.SimpleEntry<Long, Long>(startTime, System.currentTimeMillis())));

		System.out.println("\nJOB ABORTED: " + getSapcmbeCommand().getJobName());
	}

	/**
	 * Confirms the job through the confirm BAPI, passing only the external user name, and records
	 * the call's timing.
	 */
	private void confirmSAPJob() throws Exception {

		long startTime = System.currentTimeMillis();
		JCoFunction confirmJob = BAPIHelper.getFunction(getJcoDestination(), "BAPI_XBP_CONFIRM_JOB");
		confirmJob.getImportParameterList().setValue("EXTERNAL_USER_NAME", getSapcmbeCommand().getSapUserName());
		BAPIHelper.callBAPI(getJcoDestination(), confirmJob);
		abapProgramTimings.add(new java.util.AbstractMap.SimpleEntry<String, java.util.AbstractMap.SimpleEntry<Long, Long>>(
				"BAPI_XBP_CONFIRM_JOB", new java.util.AbstractMap.SimpleEntry<Long, Long>(startTime, System.currentTimeMillis())));

		System.out.println("\nJOB Confirmed");
	}

	/**
	 * Closes the job after its step is added; the job is then confirmed and started.
	 */
	private void closeSAPJob(String jobCount) throws Exception {

		long startTime = System.currentTimeMillis();
		JCoFunction closeJob = BAPIHelper.getFunction(getJcoDestination(), "BAPI_XBP_JOB_CLOSE");
		closeJob.getImportParameterList().setValue("JOBNAME", getSapcmbeCommand().getJobName());
		closeJob.getImportParameterList().setValue("JOBCOUNT", jobCount);
		closeJob.getImportParameterList().setValue("EXTERNAL_USER_NAME", getSapcmbeCommand().getSapUserName());
		BAPIHelper.callBAPI(getJcoDestination(), closeJob);
		abapProgramTimings.add(new java.util.AbstractMap.SimpleEntry<String, java.util.AbstractMap.SimpleEntry<Long, Long>>(
				"BAPI_XBP_JOB_CLOSE", new java.util.AbstractMap.SimpleEntry<Long, Long>(startTime, System.currentTimeMillis())));

		System.out.println("\nJOB Closed");
	}

	/**
	 * Calls the definition BAPI for this job and prints the start and end dates and times taken
	 * from its JOB_HEAD structure.
	 */
	private void getJobDefinition(String jobCount) throws Exception {

		long startTime = System.currentTimeMillis();
		JCoFunction definitionJob = BAPIHelper.getFunction(getJcoDestination(), "BAPI_XBP_JOB_DEFINITION_GET");
		definitionJob.getImportParameterList().setValue("JOBNAME", getSapcmbeCommand().getJobName());
		definitionJob.getImportParameterList().setValue("JOBCOUNT", jobCount);
		definitionJob.getImportParameterList().setValue("EXTERNAL_USER_NAME", getSapcmbeCommand().getSapUserName());
		BAPIHelper.callBAPI(getJcoDestination(), definitionJob);
		abapProgramTimings.add(new java.util.AbstractMap.SimpleEntry<String, java.util.AbstractMap.SimpleEntry<Long, Long>>(
				"BAPI_XBP_JOB_DEFINITION_GET", new java.util.AbstractMap.SimpleEntry<Long, Long>(startTime, System.currentTimeMillis())));

		// These fields are read from the returned JOB_HEAD structure after the call, so they
		// describe the job's recorded run.
		String start_date = BAPIHelper.getStructureParameterValue(definitionJob, "JOB_HEAD", "STRTDATE");
		String end_date = BAPIHelper.getStructureParameterValue(definitionJob, "JOB_HEAD", "ENDDATE");
		String start_time = BAPIHelper.getStructureParameterValue(definitionJob, "JOB_HEAD", "STRTTIME");
		String end_time = BAPIHelper.getStructureParameterValue(definitionJob, "JOB_HEAD", "ENDTIME");
		System.out.println("Getting job details..\nJOB START DATE: API- " + start_date + " TIME: " + start_time);
		System.out.println("JOB END DATE: API- " + end_date + " TIME: " + end_time);
	}

	/**
	 * Polls the job's status until it reaches the finished or aborted value, or until more than
	 * the command's timeout in milliseconds has passed since the first poll. It returns the mapped
	 * status value, or the timeout value on timeout. Each poll adds its own timing entry.
	 */
	private String getJobStatus(String jobCount) throws Exception {

		String status = "";
		String previousStatus = "";
		boolean isTimedOut = false;
		long startTime = System.currentTimeMillis();
		while (true) {
			long startTimeLoop = System.currentTimeMillis();
			JCoFunction statusJob = BAPIHelper.getFunction(getJcoDestination(), "BAPI_XBP_JOB_STATUS_GET");
			statusJob.getImportParameterList().setValue("JOBNAME", getSapcmbeCommand().getJobName());
			statusJob.getImportParameterList().setValue("JOBCOUNT", jobCount);
			statusJob.getImportParameterList().setValue("EXTERNAL_USER_NAME", getSapcmbeCommand().getSapUserName());
			BAPIHelper.callBAPI(getJcoDestination(), statusJob);
			status = statusJob.getExportParameterList().getString("STATUS");
			// The raw code from the STATUS export is looked up by name in Sap_job_status, and its
			// value is what the rest of the loop compares.
			String completeStatus = Sap_job_status.valueOf(status).getValue();
			// Finished and aborted are the two end states that stop polling right away.
			if (SAPJobAction.Sap_job_status.valueOf("F").getValue().equals(completeStatus)
					|| SAPJobAction.Sap_job_status.valueOf("A").getValue().equals(completeStatus)) {
				abapProgramTimings
						.add(new java.util.AbstractMap.SimpleEntry<String, java.util.AbstractMap.SimpleEntry<Long, Long>>(
								"BAPI_XBP_JOB_STATUS_GET", new java.util.AbstractMap.SimpleEntry<Long, Long>(startTimeLoop, System.currentTimeMillis())));
				status = completeStatus;
				break;
			} else if (System.currentTimeMillis() - startTime > getSapcmbeCommand().getTimeoutMills()) {
				System.out.println("Timeout of ( " + getSapcmbeCommand().getTimeout() + ") reached. JOB Exiting...");
				abapProgramTimings
						.add(new java.util.AbstractMap.SimpleEntry<String, java.util.AbstractMap.SimpleEntry<Long, Long>>(
								"BAPI_XBP_JOB_STATUS_GET", new java.util.AbstractMap.SimpleEntry<Long, Long>(startTimeLoop, System.currentTimeMillis())));
				isTimedOut = true;
				break;
			} else {
				abapProgramTimings.add(new java.util.AbstractMap.SimpleEntry<String, java.util.AbstractMap.SimpleEntry<Long, Long>>(
						"BAPI_XBP_JOB_STATUS_GET", new java.util.AbstractMap.SimpleEntry<Long, Long>(startTimeLoop, System.currentTimeMillis())));
				// A status is printed only when it differs, ignoring case, from the last one
				// printed, so a long wait shows each change once.
				if (!previousStatus.equalsIgnoreCase(completeStatus)) {
					System.out.println("Job is in status.... " + completeStatus);
					previousStatus = completeStatus;
				}
				// A fixed 5-second interval between polls, which also bounds how far past the
				// timeout the loop can run.
				Thread.sleep(5000);
			}

		}
		// On timeout the last polled status is discarded in favour of the timeout value, which
		// execute checks for.
		if(isTimedOut) {
			return Sap_job_status.valueOf("T").getValue();
		}
		return status;
	}

	/**
	 * Releases the closed job to start as soon as possible.
	 */
	private void startSAPJobAsap(String jobCount) throws Exception {

		long startTime = System.currentTimeMillis();
		JCoFunction startJob = BAPIHelper.getFunction(getJcoDestination(), "BAPI_XBP_JOB_START_ASAP");
		startJob.getImportParameterList().setValue("JOBNAME", getSapcmbeCommand().getJobName());
		startJob.getImportParameterList().setValue("JOBCOUNT", jobCount);
		startJob.getImportParameterList().setValue("EXTERNAL_USER_NAME", getSapcmbeCommand().getSapUserName());
		BAPIHelper.callBAPI(getJcoDestination(), startJob);
		abapProgramTimings.add(new java.util.AbstractMap.SimpleEntry<String, java.util.AbstractMap.SimpleEntry<Long, Long>>(
				"BAPI_XBP_JOB_START_ASAP", new java.util.AbstractMap.SimpleEntry<Long, Long>(startTime, System.currentTimeMillis())));

		System.out.println("\nJOB STARTED: " + getSapcmbeCommand().getJobName());
	}

	/**
	 * Adds the command's ABAP program and variant as a step of the opened job.
	 */
	private void addBapiStepToJob(String jobCount) throws Exception {

		long startTime = System.currentTimeMillis();
		JCoFunction addStep = BAPIHelper.getFunction(getJcoDestination(), "BAPI_XBP_JOB_ADD_ABAP_STEP");
		addStep.getImportParameterList().setValue("JOBNAME", getSapcmbeCommand().getJobName());
		addStep.getImportParameterList().setValue("JOBCOUNT", jobCount);
		addStep.getImportParameterList().setValue("ABAP_PROGRAM_NAME", getSapcmbeCommand().getAbapProgram());
		addStep.getImportParameterList().setValue("ABAP_VARIANT_NAME", getSapcmbeCommand().getVariant());
		// The step language is always "E", whatever the command holds.
		addStep.getImportParameterList().setValue("LANGUAGE", "E");
		addStep.getImportParameterList().setValue("EXTERNAL_USER_NAME", getSapcmbeCommand().getSapUserName());
		BAPIHelper.callBAPI(getJcoDestination(), addStep);
		abapProgramTimings.add(new java.util.AbstractMap.SimpleEntry<String, java.util.AbstractMap.SimpleEntry<Long, Long>>(
				"BAPI_XBP_JOB_ADD_ABAP_STEP", new java.util.AbstractMap.SimpleEntry<Long, Long>(startTime, System.currentTimeMillis())));

		System.out.println("\nSTEP ADDED: " + getSapcmbeCommand().getAbapProgram());
	}

	/**
	 * Opens a job under the command's job name and returns the job count SAP assigns, which later
	 * calls need to address this job.
	 */
	private String openSAPJob() throws Exception {

		long startTime = System.currentTimeMillis();
		JCoFunction jobOpen = BAPIHelper.getFunction(getJcoDestination(), "BAPI_XBP_JOB_OPEN");
		jobOpen.getImportParameterList().setValue("JOBNAME", getSapcmbeCommand().getJobName());
		jobOpen.getImportParameterList().setValue("EXTERNAL_USER_NAME", getSapcmbeCommand().getSapUserName());
		BAPIHelper.callBAPI(getJcoDestination(), jobOpen);
		// Read from the export list after the call; the value is used only as a string.
		String jobCount = jobOpen.getExportParameterList().getString("JOBCOUNT");
		abapProgramTimings.add(new java.util.AbstractMap.SimpleEntry<String, java.util.AbstractMap.SimpleEntry<Long, Long>>("BAPI_XBP_JOB_OPEN",
				new java.util.AbstractMap.SimpleEntry<Long, Long>(startTime, System.currentTimeMillis())));

		System.out.println("\nJOB OPENED: " + getSapcmbeCommand().getJobName() + "/" + jobCount);
		return jobCount;
	}

}
