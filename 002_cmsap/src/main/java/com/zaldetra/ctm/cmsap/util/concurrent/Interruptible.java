package com.zaldetra.ctm.cmsap.util.concurrent;

/**
 * A running command that can be asked to stop (KILL) and checks for it itself.
 */
public interface Interruptible
{
	void interrupt();

	boolean wasSuccessfullyInterrupted();
}
