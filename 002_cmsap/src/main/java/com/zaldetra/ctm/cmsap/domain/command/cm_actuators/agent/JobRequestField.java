package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent;

public interface JobRequestField {
    String OrderNo = "ORDERNO";
    String RunNo = "RUNNO";
    String MemName = "MEMNAME";
    String JobName = "JOBNAME";
    //The job run instance will be identified by a unique job id, Proc ID
    String ProcId = "PROCID";
    /**
     * Status keys with this prefix are returned, renumbered, once a job has ended.
     */
    String AutoEditPrefix = "AUTOEDITOUT";

}
