/*
 * Builds the thread pool scheduler shared by Spring's scheduled methods and by classes that inject
 * TaskScheduler, and is active only when SaasConfigPropertiesFileCondition matches. The bean
 * method sizes and starts the pool and stores it in a field. configureTasks then hands that same
 * instance to the registrar, so it depends on the bean method having run first.
 */
package com.zaldetra.ctm.saas.metrics;

import com.zaldetra.ctm.saas.SaasConfigProperties;
import com.zaldetra.ctm.saas.SaasConfigPropertiesFileCondition;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;

@Configuration
@EnableScheduling
@Conditional(SaasConfigPropertiesFileCondition.class)
@Import({ SaasConfigProperties.class })
public class SchedulerConfiguration implements SchedulingConfigurer {

	private static Logger logger = LoggerFactory.getLogger(SchedulerConfiguration.class);

	@Autowired
	private SaasConfigProperties config;

	private ThreadPoolTaskScheduler taskScheduler;

	@Bean
	TaskScheduler getMetricsTaskScheduler() {

		taskScheduler = new ThreadPoolTaskScheduler();
		// The pool size comes from the configuration, with 10 as the default passed to
		// getIntProperty.
		int schedulerPoolSize = config.getIntProperty(SaasConfigProperties.SAAS_SCHEDULER_THREADPOOL_POOL_SIZE, 10);
		taskScheduler.setPoolSize(schedulerPoolSize);
		taskScheduler.setThreadNamePrefix("MetricsScheduler-");
		// The pool must be initialized before it is returned, because it runs nothing until it is
		// set up.
		taskScheduler.initialize();
		return taskScheduler;
	}

	@Override
	public void configureTasks(ScheduledTaskRegistrar taskRegistrar) {

		taskRegistrar.setTaskScheduler(taskScheduler);
	}

}
