package com.zaldetra.ctm.cmsap.util.concurrent;

/**
 * A command that can remove what it left behind (for a job: its status file).
 */
public interface Cleanable
{
	/**
	 * @return true when everything was removed
	 */
	boolean cleanup();
}
