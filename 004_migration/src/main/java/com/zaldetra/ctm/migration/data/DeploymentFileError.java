package com.zaldetra.ctm.migration.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.annotations.ApiModel;

/**
 * An error entry of the API's convert results. Its fields are not read by this tool, so any
 * field the server sends is accepted.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@ApiModel(description = "")
public class DeploymentFileError {
}
