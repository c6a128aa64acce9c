package com.zaldetra.ctm.cmsap.exception;

/**
 * Specific exception that is thrown in case that the job has failed.
 *
 */
public class JobFailureException extends RuntimeException
{


	////////////////////// Data members /////////////////////////////////////////////

	private String _partialResult;

	///////////////////// Constructors //////////////////////////////////////////////


	/**
	 * The class constructor.
	 * @param message the error message describing the exception.
	 * @param jobStdout the partial job output up to the time of failure.
	 */
	public JobFailureException(String message, String jobStdout)
	{
		super(message);
		// The partial output is kept apart from the message, so callers can still return what the
		// job printed before it failed. It may be null.
		_partialResult = jobStdout;
	}

	///////////////////// Methods ///////////////////////////////////////////////////

	/**
	 * Returns partial output of the job up to the time of failure.
	 * @return the partial output of the job up to the time of failure.
	 */
	public String getPartialResult()
	{
		return _partialResult;
	}
}
