/*
 * Holds the outcome of converting connection profiles so it can be written as JSON through Jackson
 * or as XML through JAXB, with Swagger annotations for the API model. It carries a poll id, status
 * and state text, a dry-run flag, three counts, three lists of profile names and a list of errors.
 * Every field is read and written only through its own getter and setter, and equals, hashCode and
 * toString each cover all eleven fields in the same order.
 */
package com.zaldetra.ctm.migration.data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * With NON_DEFAULT on the class, Jackson compares each property with a freshly constructed
 * instance, so fields still null and lists still empty as built here are left out of the JSON.
 */
@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
@ApiModel(description = "")
@XmlRootElement(name = "ConvertLcpToCcpResults")
public class ConvertLcpToCcpResults {
    private String pollId = null;
    private String convertStatus = null;
    private String convertState = null;
    /**
     * Boxed so that null can mean the flag was never set, which NON_DEFAULT then keeps out of the
     * output, unlike a primitive false.
     */
    private Boolean isDryRun = null;
    /**
     * The three counts are boxed for the same reason: null means not reported, while 0 differs
     * from the null default and is written.
     */
    private Integer successfulConvertedCps = null;
    private Integer skippedConvertedCps = null;
    private Integer failedConvertedCps = null;
    /**
     * The four lists start empty rather than null, so callers can add to the getters' results
     * without a null check unless a setter has stored null.
     */
    private List<String> convertedConnectionProfiles = new ArrayList<>();
    private List<String> skippedToConvertConnectionProfiles = new ArrayList<>();
    private List<String> failedToConvertConnectionProfiles = new ArrayList<>();
    private List<DeploymentFileError> errors = new ArrayList<>();


    /**
     * Poll id
     **/
    @ApiModelProperty(value = "Poll id")
    @JsonProperty("pollId")
    public String getPollId() {
        return pollId;
    }

    @JsonProperty("pollId")
    @XmlElement
    public void setPollId(String pollId) {
        this.pollId = pollId;
    }

    /**
     * Currently convert status. ENDED_OK, ENDED_NOT_OK, PARTIAL_RESULTS, UNKNOWN
     **/
    @ApiModelProperty(value = "Currently convert status. ENDED_OK, ENDED_NOT_OK, PARTIAL_RESULTS, UNKNOWN")
    @JsonProperty("convertStatus")
    public String getConvertStatus() {
        // Stored as plain text; nothing here checks that it is one of the values named in the
        // description.
        return convertStatus;
    }

    @JsonProperty("convertStatus")
    @XmlElement
    public void setConvertStatus(String convertStatus) {
        this.convertStatus = convertStatus;
    }

    /**
     * Current convert local cps state. number of converted connection profiles from total connection profile.
     **/
    @ApiModelProperty(value = "Current convert local cps state. number of converted connection profiles from total connection profile.")
    @JsonProperty("convertState")
    public String getConvertState() {
        return convertState;
    }

    @JsonProperty("convertState")
    @XmlElement
    public void setConvertState(String convertState) {
        this.convertState = convertState;
    }

    /**
     * Determines whether this is a simulation of conversion.
     **/
    @ApiModelProperty(value = "Determines whether this is a simulation of conversion.")
    @JsonProperty("isDryRun")
    public Boolean IsDryRun() {
        // The property name for both JSON directions comes from the JsonProperty annotations on
        // this getter and its setter, not from the getter's own name.
        return isDryRun;
    }

    @JsonProperty("isDryRun")
    @XmlElement
    public void setIsDryRun(Boolean isDryRun) {
        this.isDryRun = isDryRun;
    }

    /**
     * Determines the number of successfully converted connections profiles.
     **/
    @ApiModelProperty(value = "Determines the number of successfully converted connections profiles.")
    @JsonProperty("successfulConvertedCps")
    public Integer getSuccessfulConvertedCps() {
        return successfulConvertedCps;
    }

    @JsonProperty("successfulConvertedCps")
    @XmlElement
    public void setSuccessfulConvertedCps(Integer successfulConvertedCps) {
        this.successfulConvertedCps = successfulConvertedCps;
    }

    /**
     * Determines the number of skipped to connections profiles.
     **/
    @ApiModelProperty(value = "Determines the number of skipped to connections profiles.")
    @JsonProperty("skippedConvertedCps")
    public Integer getSkippedConvertedCps() {
        return skippedConvertedCps;
    }

    @JsonProperty("skippedConvertedCps")
    @XmlElement
    public void setSkippedConvertedCps(Integer skippedConvertedCps) {
        this.skippedConvertedCps = skippedConvertedCps;
    }

    /**
     * Determines the number of failed to connections profiles.
     **/
    @ApiModelProperty(value = "Determines the number of failed to connections profiles.")
    @JsonProperty("failedConvertedCps")
    public Integer getFailedConvertedCps() {
        return failedConvertedCps;
    }

    @JsonProperty("failedConvertedCps")
    @XmlElement
    public void setFailedConvertedCps(Integer failedConvertedCps) {
        this.failedConvertedCps = failedConvertedCps;
    }

    /**
     * Get convertedConnectionProfiles
     *
     * @return convertedConnectionProfiles
     **/
    @ApiModelProperty(value = "")
    @JsonProperty("convertedConnectionProfiles")
    public List<String> getConvertedConnectionProfiles() {
        return convertedConnectionProfiles;
    }

    @JsonProperty("convertedConnectionProfiles")
    @XmlElement
    public void setConvertedConnectionProfiles(List<String> convertedConnectionProfiles) {
        // Stores the caller's list itself, so later changes made through either reference show in
        // both; the other list setters behave the same way.
        this.convertedConnectionProfiles = convertedConnectionProfiles;
    }

    /**
     * Get skippedToConvertConnectionProfiles
     *
     * @return skippedToConvertConnectionProfiles
     **/
    @ApiModelProperty(value = "")
    @JsonProperty("skippedToConvertConnectionProfiles")
    public List<String> getSkippedToConvertConnectionProfiles() {
        return skippedToConvertConnectionProfiles;
    }

    @JsonProperty("skippedToConvertConnectionProfiles")
    @XmlElement
    public void setSkippedToConvertConnectionProfiles(List<String> skippedToConvertConnectionProfiles) {
        this.skippedToConvertConnectionProfiles = skippedToConvertConnectionProfiles;
    }

    /**
     * Get failedToConvertConnectionProfiles
     *
     * @return failedToConvertConnectionProfiles
     **/
    @ApiModelProperty(value = "")
    @JsonProperty("failedToConvertConnectionProfiles")
    public List<String> getFailedToConvertConnectionProfiles() {
        return failedToConvertConnectionProfiles;
    }

    @JsonProperty("failedToConvertConnectionProfiles")
    @XmlElement
    public void setFailedToConvertConnectionProfiles(List<String> failedToConvertConnectionProfiles) {
        this.failedToConvertConnectionProfiles = failedToConvertConnectionProfiles;
    }

    /**
     * Get errors
     *
     * @return errors
     **/
    @ApiModelProperty(value = "")
    @JsonProperty("errors")
    public List<DeploymentFileError> getErrors() {
        return errors;
    }

    @JsonProperty("errors")
    @XmlElement
    public void setErrors(List<DeploymentFileError> errors) {
        // Passing null replaces the starting empty list, and getErrors then returns null.
        this.errors = errors;
    }


    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof means an instance of a subclass is never
        // equal to an instance of this class, even with the same field values.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ConvertLcpToCcpResults convertLcpToCcpResults = (ConvertLcpToCcpResults) o;
        // Objects.equals treats two nulls as equal, and the lists are compared element by element
        // in order, so the same names in a different order make the results unequal.
        return Objects.equals(this.pollId, convertLcpToCcpResults.pollId) && Objects.equals(this.convertStatus, convertLcpToCcpResults.convertStatus) && Objects.equals(this.convertState, convertLcpToCcpResults.convertState) && Objects.equals(this.isDryRun, convertLcpToCcpResults.isDryRun) && Objects.equals(this.successfulConvertedCps, convertLcpToCcpResults.successfulConvertedCps) && Objects.equals(this.skippedConvertedCps, convertLcpToCcpResults.skippedConvertedCps) && Objects.equals(this.failedConvertedCps, convertLcpToCcpResults.failedConvertedCps) && Objects.equals(this.convertedConnectionProfiles, convertLcpToCcpResults.convertedConnectionProfiles) && Objects.equals(this.skippedToConvertConnectionProfiles, convertLcpToCcpResults.skippedToConvertConnectionProfiles) && Objects.equals(this.failedToConvertConnectionProfiles, convertLcpToCcpResults.failedToConvertConnectionProfiles) && Objects.equals(this.errors, convertLcpToCcpResults.errors);
    }

    @Override
    public int hashCode() {
        // Hashes the same eleven fields that equals compares, so equal results give equal hashes;
        // editing a list afterwards changes the hash of an object already held in a hashed
        // collection.
        return Objects.hash(pollId, convertStatus, convertState, isDryRun, successfulConvertedCps, skippedConvertedCps, failedConvertedCps, convertedConnectionProfiles, skippedToConvertConnectionProfiles, failedToConvertConnectionProfiles, errors);
    }


    @Override
    public java.lang.String toString() {

        // Builds one line per field, each indented two spaces, with the class name on the first
        // line and a closing brace on the last.
        java.lang.StringBuilder sb = new java.lang.StringBuilder();
        sb.append("class ConvertLcpToCcpResults {\n");

        // Null fields print as the word null, and lists print through their own toString, for
        // example [a, b].
        sb.append("  pollId: ").append(pollId).append("\n");
        sb.append("  convertStatus: ").append(convertStatus).append("\n");
        sb.append("  convertState: ").append(convertState).append("\n");
        sb.append("  isDryRun: ").append(isDryRun).append("\n");
        sb.append("  successfulConvertedCps: ").append(successfulConvertedCps).append("\n");
        sb.append("  skippedConvertedCps: ").append(skippedConvertedCps).append("\n");
        sb.append("  failedConvertedCps: ").append(failedConvertedCps).append("\n");
        sb.append("  convertedConnectionProfiles: ").append(convertedConnectionProfiles).append("\n");
        sb.append("  skippedToConvertConnectionProfiles: ").append(skippedToConvertConnectionProfiles).append("\n");
        sb.append("  failedToConvertConnectionProfiles: ").append(failedToConvertConnectionProfiles).append("\n");
        sb.append("  errors: ").append(errors).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
