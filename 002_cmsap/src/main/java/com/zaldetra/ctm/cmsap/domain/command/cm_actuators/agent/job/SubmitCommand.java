/*
 * Handles SUBMIT by recording the job as running in its status file, starting it on a shared
 * thread pool and answering at once with the job's PROCID. The job runs through runJob on a pool
 * thread. When it ends, jobEnded writes its exit, CPU time and end time, marks it complete, drops
 * it from the running-jobs map that KILL and TRACK consult, and notifies the agent. runJob sets
 * _cpuTime and jobEnded reads it.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.job;

import com.zaldetra.ctm.cmsap.Consts;
import com.zaldetra.ctm.cmsap.agent_communication.AgentMessage;
import com.zaldetra.ctm.cmsap.agent_communication.AgentNotifier;
import com.zaldetra.ctm.cmsap.data.ECSCM;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.CommandStatus;
import com.zaldetra.ctm.cmsap.domain.command.FutureInformation;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;
import com.zaldetra.ctm.cmsap.domain.command.event.CommandPropertyChangeEvent;
import com.zaldetra.ctm.cmsap.exception.JobCanceledException;
import com.zaldetra.ctm.cmsap.output.OutputHandler;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

@CommandAnnotation(action = "SUBMIT")
public class SubmitCommand extends BaseCMCommand implements SubmitRequestField {

	/**
	 * One cached pool is shared by every submission, so threads are created as needed and idle
	 * ones reused, and jobs do not queue behind each other.
	 */
	private static final ExecutorService JOB_EXECUTOR = Executors.newCachedThreadPool();
	/**
	 * Volatile so that the value runJob writes on the pool thread is visible to jobEnded.
	 */
	private volatile long _cpuTime = 0;
	
    public SubmitCommand(Map<RequestServices, Object> context) {
        super(context);
    }

    /*
     * The response contains the ProcId of the submitted command.
     */
    @Override
    public String call() throws Exception {
    
    	// don't use pid, use PROCID
	    Properties requestDsect = getRequestDsect();
    	// The job itself is a separate command instance built for the same request and context,
    	// and its id is the PROCID used everywhere below.
    	BaseCMCommand command = getCommandManager().getCommand("SUBMIT", requestDsect, getContext()).getCommandInstance();
        
        try {
            // The status file says the job runs (with the request fields, which a revival reads)
            // before the job is started and kept by its PROCID until it ends
            OutputHandler output = command.getOutputHandler();
            Properties dsect = command.getRequestDsect();
            long startTime = System.currentTimeMillis();
            CommandStatus status = new CommandStatus();
            for (String key : dsect.stringPropertyNames())
                status.add(key, dsect.getProperty(key));
            // Job status 4 is what TRACK treats as running, and writing it before registering or
            // starting the job means a TRACK or STATISTICS call made right after this reply finds
            // a status file.
            getPersistanceHandler().writeCommandStatus(dsect, status.add(ProcId, command.getCommandId())
                    .add("ProductName", Consts.PROD_NAME).addJobStatus("4")
                    .addCmRuntimeProperties(CommandStatus.CommandPhase.RUNNING.toString()).addStartTime(startTime));
            FutureInformation futureInfo = new FutureInformation(command, () -> runJob(command, output),
                    future -> jobEnded(command, output, future, startTime));
            // The job is registered before execute, so the entry already exists by the time the
            // job can end and jobEnded removes it.
            getCommandManager().getRunningJobs().put(command.getCommandId(), futureInfo);
            getExecutorService().execute(futureInfo);
        } catch (Exception e) {
            throw new Exception("Error while trying to execute the job submit command asynchronously", e);
        }
		
        List<Object> attrList = new ArrayList<Object>();
        
		JAXBElement<String> element = new JAXBElement<String>(
				new QName(ProcId), 
				String.class, command.getCommandId()
		);
		attrList.add(element);

        ECSCM response = createNewResponse();
        response.getBODY().getAny().addAll(attrList);

        return this.getResponseMarshaller().marshalResponse(response);
    }

    private ExecutorService getExecutorService() {
        return JOB_EXECUTOR;
    }

    /*
     * Runs on the executor: the job's information, the job itself and its result go to its output.
     */
    private String runJob(BaseCMCommand command, OutputHandler output) throws Exception {
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        long cpuStart = threads.getCurrentThreadCpuTime();
        try {
            output.outputCommandInformation();
            String result = String.valueOf(command.call());
            output.outputCommandResult(result);
            return result;
        } finally {
            // CPU time is measured in finally so that failed jobs also report it; nanoseconds
            // become milliseconds, so 2,500,000,000 ns gives 2500.
            _cpuTime = (threads.getCurrentThreadCpuTime() - cpuStart) / 1000000;
        }
    }

    /*
     * Called once when the job has ended, failed or been killed: its exit goes to the status file and
     * its statistics to the output; then the status says it ended and the agent is told.
     */
    private void jobEnded(BaseCMCommand command, OutputHandler output, Future<String> future, long startTime) {
        CommandStatus status = new CommandStatus();
        try {
            future.get();
            status.addExitCode(0).addExitStatus("Y").addExitMessage("Job ended successfully");
        } catch (Exception e) {
            // A kill gives a CancellationException, which is reported as JobCanceledException. An
            // exception thrown by the job arrives wrapped, so its cause is reported. Anything else
            // is kept as it is.
            Exception failure = e instanceof CancellationException ? new JobCanceledException()
                    : e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            output.outputCommandFailure(failure);
            status.addExitCode(1).addExitStatus("N").addExitMessage(String.valueOf(failure.getMessage()));
        }
        try {
            // The first update carries the exit result, CPU time and timing. The sysout size is
            // read only after the statistics are written, so it counts them. The second update
            // then sets job status 5 and COMPLETE.
            firePropertyChange(command, status.addCpuTime(_cpuTime).addEndTimeAndDuration(startTime, System.currentTimeMillis()));
            output.outputRunStatistics();
            firePropertyChange(command, new CommandStatus().add(CommandStatus.StatusKey.SysoutSize, output.getOutputSize())
                    .addJobStatus("5").addCmRuntimeProperties(CommandStatus.CommandPhase.COMPLETE.toString()));
        } finally {
            // This runs in finally so that the job leaves the running-jobs map and the agent is
            // told even if a status update throws.
            getCommandManager().getRunningJobs().remove(command.getCommandId());
            if (command instanceof AgentMessage)
                new AgentNotifier((AgentMessage) command).notifyAgent();
        }
    }

    private void firePropertyChange(BaseCMCommand command, CommandStatus status) {
        getPersistanceHandler().propertyChange(new CommandPropertyChangeEvent(command, status));
    }
}
