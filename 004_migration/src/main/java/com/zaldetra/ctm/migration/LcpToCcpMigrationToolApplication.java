/*
 * Parses the command-line arguments, starts the Spring context, then hands the arguments to either
 * the export or the import flow controller bean based on which flag is present. When neither flag
 * is given it prints usage help instead.
 */
package com.zaldetra.ctm.migration;

import com.zaldetra.ctm.migration.controllers.FlowControllerExportImpl;
import com.zaldetra.ctm.migration.controllers.FlowControllerImportImpl;
import com.zaldetra.ctm.migration.utils.GeneralConstantsAndUtils;

import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ApplicationContext;

@SpringBootApplication(scanBasePackages = { "com.zaldetra.ctm.migration" })
public class LcpToCcpMigrationToolApplication {
	private static final Logger logger = LoggerFactory.getLogger(LcpToCcpMigrationToolApplication.class);

	public static void main(String[] args) throws IOException {
		logger.debug("LcpToCcpMigrationToolApplication start");
		// load argument map before starting the application context
		Map<String, String> argsMap = GeneralConstantsAndUtils.uploadArgumentsToMap(args);
		ApplicationContext ctx = SpringApplication.run(LcpToCcpMigrationToolApplication.class, args);
		// move to the correct flow controller according to export or import
		if (argsMap.containsKey("-export")) {
			FlowControllerExportImpl flowController = ctx.getBean(FlowControllerExportImpl.class);
			flowController.controlFlow(argsMap);
		} else if (argsMap.containsKey("-import")) {
			FlowControllerImportImpl flowController = ctx.getBean(FlowControllerImportImpl.class);
			flowController.controlFlow(argsMap);
		} else {
			System.out.println("Some parameters are missing or invalid.");
			GeneralConstantsAndUtils.printInputParamsHelper();
		}
		// Exits the JVM even if the context is still running; the status is 0 in every branch,
		// including missing parameters.
		System.exit(0);
	}

}
