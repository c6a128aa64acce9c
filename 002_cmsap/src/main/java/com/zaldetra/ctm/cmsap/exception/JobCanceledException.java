package com.zaldetra.ctm.cmsap.exception;

/**
 * Specific exception that is thrown in case that the job was canceled.
 *
 */
public class JobCanceledException extends RuntimeException
{
	/**
	 * The no-argument form still gives a fixed message, so catchers always have text.
	 */
	public JobCanceledException() {
		super("Job canceled");
	}

	public JobCanceledException(String message) {
		super(message);
	}

	public JobCanceledException(Throwable cause) {
		super(cause);
	}

	public JobCanceledException(String message, Throwable cause) {
		super(message, cause);
	}
}
