package com.zaldetra.ctm.cmsap.domain.command;

import com.zaldetra.ctm.cmsap.util.Tracer;
import com.zaldetra.ctm.cmsap.util.concurrent.Interruptible;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

/**
 * The handle on a submitted job: SUBMIT runs it on an executor and the command manager keeps it by
 * PROCID while it runs, for KILL (cancel) and TRACK. whenDone is called once when the job has
 * ended, failed or been cancelled.
 */
public class FutureInformation implements Runnable
{
	private final BaseCMCommand _command;
	private final FutureTask<String> _future;

	public FutureInformation(BaseCMCommand command, Callable<String> job, Consumer<Future<String>> whenDone)
	{
		_command = command;
		_future = new FutureTask<String>(job)
		{
			@Override
			public boolean cancel(boolean mayInterruptIfRunning)
			{
				// A job that checks for cancellation itself is told first
				if (_command instanceof Interruptible)
					((Interruptible) _command).interrupt();
				return super.cancel(mayInterruptIfRunning);
			}

			@Override
			protected void done()
			{
				whenDone.accept(this);
			}
		};
	}

	@Override
	public void run()
	{
		_future.run();
	}

	public Future<String> getFuture()
	{
		return _future;
	}

	public void statusCheckRequested()
	{
		Tracer.info(String.format("Status check requested for running job <%s>", _command.getCommandId()));
	}
}
