/*
 * Adds the submit-only request keys to the job request keys: account, output and log appending,
 * and format type.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.job;

import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.JobRequestField;

public interface SubmitRequestField extends JobRequestField{
    String AccountName = "AccountName";
    String AppendOutput = "AppendOutput";
    String AppendLog = "AppendLog";
    String FormatTypeKey = "FormatTypeKey";
}
