/*
 * Entry point: it parses the command-line arguments into a map, starts the Spring context, and
 * then passes the map to the export or import flow controller bean, depending on which flag is
 * present, or prints usage help when neither flag is given.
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

@SpringBootApplication(scanBasePackages = "com.zaldetra.ctm.migration")
public class LcpMigrationToolApplication {

    private static final Logger logger = LoggerFactory.getLogger(LcpMigrationToolApplication.class);

    public static void main(String[] args) throws IOException {
        logger.debug("LcpMigrationToolApplication start");
        // The map is built before Spring starts and only decides the branch below, while Spring
        // still receives the raw array.
        Map<String, String> argsMap = GeneralConstantsAndUtils.uploadArgumentsToMap(args);
        ApplicationContext ctx = SpringApplication.run(LcpMigrationToolApplication.class, args);

        // Export flow
        if (argsMap.containsKey("-export")) {
            FlowControllerExportImpl flowController = ctx.getBean(FlowControllerExportImpl.class);
            flowController.controlFlow(argsMap);
        }
        // Import flow
        else if (argsMap.containsKey("-import")) {
            // This branch is reached only when -export is absent, so passing both flags runs
            // export alone.
            FlowControllerImportImpl flowController = ctx.getBean(FlowControllerImportImpl.class);
            flowController.controlFlow(argsMap);
        }
        // Argument is missing or wrong
        else {
            System.out.println("Some parameters are missing or invalid.");
            GeneralConstantsAndUtils.printInputParamsHelper();
        }
        // The JVM exits with status 0 on every branch, including the invalid-arguments one.
        System.exit(0);
    }
}
