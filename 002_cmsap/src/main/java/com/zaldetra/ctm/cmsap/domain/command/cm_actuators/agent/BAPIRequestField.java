/*
 * Holds the AccountName request field key as a constant that implementing classes inherit.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent;

public interface BAPIRequestField {
    String AccountName = "AccountName";

}
