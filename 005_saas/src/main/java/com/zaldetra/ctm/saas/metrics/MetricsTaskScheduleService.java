/*
 * Schedules Runnable tasks on the injected TaskScheduler by cron expression and keeps each
 * returned future in a synchronized map keyed by metric name, so removeTaskFromScheduler can find
 * and cancel the task added under that name.
 */
package com.zaldetra.ctm.saas.metrics;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.Trigger;
import org.springframework.scheduling.support.CronTrigger;

public class MetricsTaskScheduleService {

	@Autowired
	TaskScheduler scheduler;

	// <MetricName,Task>
	Map<String, ScheduledFuture<?>> jobsMap = Collections.synchronizedMap(new HashMap<String, ScheduledFuture<?>>());

	public void addTaskToScheduler(String metricName, String cronExp, Runnable task) {

		// The cron expression is parsed again each time the scheduler asks for the next run time.
		Trigger trigger = triggerContext -> new CronTrigger(cronExp).nextExecutionTime(triggerContext);

		ScheduledFuture<?> scheduledTask = scheduler.schedule(task, trigger);

		// A repeated metric name overwrites the stored future without cancelling the earlier one.
		jobsMap.put(metricName, scheduledTask);
	}

	public void removeTaskFromScheduler(String metricName) {
		ScheduledFuture<?> scheduledTask = jobsMap.get(metricName);
		if (scheduledTask != null) {
			scheduledTask.cancel(true);
			jobsMap.remove(metricName);
		}
	}

	@EventListener(ContextRefreshedEvent.class)
	void contextRefreshedEvent() {
	}
}
