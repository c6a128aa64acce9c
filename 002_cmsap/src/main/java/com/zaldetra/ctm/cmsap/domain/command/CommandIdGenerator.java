/*
 * One-method source of command ids, one id for each generateUniqueId call.
 */
package com.zaldetra.ctm.cmsap.domain.command;

public interface CommandIdGenerator
{
	String generateUniqueId();
}
