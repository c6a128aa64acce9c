/*
 * Schedules a one-shot recycle of the server after the configured number of hours: the timer task
 * changes the port through Configuration, waits a minute for requests in flight, then calls
 * recycle, which stops the server and discards the shared daemon timer.
 */
package com.zaldetra.ctm.cmsap.util;

import com.zaldetra.ctm.cmsap.exe.Configuration;
import com.zaldetra.ctm.cmsap.exe.ContainerStopCommand;

import java.util.Timer;
import java.util.TimerTask;

public class RecycleService {

	private static int SECOND_MILS = 1000;
	private static int HOUR_SECONDS = 3600;
	private static Timer _timer = new Timer(true);

	public RecycleService() {
		startTimer();
	}

	private static void startTimer() {
		int hours = Configuration.getConfiguration().getRecycle();
		if (hours <= 0) {
			Tracer.info("Recycle mechanism is disabled");
		} else {
			_timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Tracer.info("Recycle-Timer woke up");
					try {
						Tracer.info("Recycling, before changing port");
						Configuration.setPort();
						Tracer.info("Recycling, after changing port, sleeping for 1 minute allowing requests to complete");
						Thread.sleep(SECOND_MILS * 60);
						Tracer.info("Recycling, woke up, continue with shut down");
						RecycleService.recycle();
					} catch (Exception ex) {
						Tracer.error("ignore recycle request: " + ex.getMessage());
					}

				}
			}, (long) hours * HOUR_SECONDS * SECOND_MILS);
			Tracer.info("Recycle mechanism timer is started and will take effect in " + hours + " hour(s)");
		}
	}

	public synchronized static void recycle() {

		// Null marks an earlier recycle, so only the first call stops the server; the timer is
		// cancelled even if stopServer throws.
		if (_timer == null) {
			return;
		}
		try {
			Tracer.error("Recycle is starting");
			System.out.println("Recycle is starting");
			ContainerStopCommand.stopServer(true);
		} finally {
			_timer.cancel();
			_timer = null;
		}
	}

}
