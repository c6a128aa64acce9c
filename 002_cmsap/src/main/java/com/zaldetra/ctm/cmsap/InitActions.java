/*
 * Runs startup work once Spring has injected the application context: init logs every bean name in
 * that context and then writes a flag file when the agent counts as SaaS. The context is kept in a
 * static field that setApplicationContext fills, so listBeans needs that call to have happened
 * first or it fails on a null context. getSpringAppContext gives the same static context to other
 * classes and, if none was injected, builds one from the classpath XML and keeps it for later
 * calls.
 */
package com.zaldetra.ctm.cmsap;

import com.zaldetra.ctm.cmsap.exe.CTMAgent;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Application actions performed upon startup.
 *
 */
public class InitActions implements ApplicationContextAware
{
    /**
     * Name of the flag file, turned into a full path under the SAP data location by
     * CTMAgent.getPathFromSAPData.
     */
    public static final String AGENT_IS_SAAS = "AgentIsSaaS";
    /**
     * A file with this name, resolved against the process working directory, forces SaaS mode
     * whatever the agent itself reports.
     */
    private static final String ENFORCE_SAAS = "ENFORCE_SAAS";
    private static ApplicationContext context;

    /**
     * Runs the startup actions.
     */
    public void init()
    {
        Tracer.info("InitActions");
        listBeans();

        // write the AgentIsSaaS flag file when the agent is SaaS
        identifySaaSAgent();
    }

    /**
     * Display all beans/aliases loaded in the application context
     */
    public static void listBeans()
    {
        Tracer.info("list loaded beans: ");
        Arrays.asList(context.getBeanDefinitionNames())
                .forEach(beanName -> Tracer.info(String.format("\t-- %s", beanName)));
    }

    private void identifySaaSAgent()
    {
        Tracer.info("enter");
        boolean enforceSaaS = Files.exists(Paths.get(ENFORCE_SAAS));
        Tracer.info("enforce SaaS: " + enforceSaaS);

        // Nothing on disk is touched unless one of the two conditions holds, so a flag file
        // written by an earlier run is left in place otherwise.
        if (enforceSaaS || CTMAgent.getIsAgentSaaS())
        {
            // create the AgentIsSaaS flag file
            String isSaaSFileName = CTMAgent.getPathFromSAPData(AGENT_IS_SAAS);
            Tracer.info("Creating file to flag agent is SaaS: " + isSaaSFileName);
            try
            {
                // delete first if exists
                Tracer.info("first delete if exists");
                // Deleting first lets createNewFile below report a fresh creation, because it
                // returns false when the file already exists; a failed delete is only logged.
                Files.deleteIfExists(Paths.get(isSaaSFileName));
            }
            catch (Exception e)
            {
                // failed to delete - ignore
                Tracer.info("failed to delete - ignore");
            }

            try
            {
                boolean isCreated = new File(isSaaSFileName).createNewFile();
                if (isCreated)
                {
                    Tracer.info("File Successfully Created");
                }
                else
                {
                    Tracer.info("File Failed to create");
                }
            }
            catch (Exception e)
            {
                // failed to create
                Tracer.info("failed to create - ignore");
            }
        }
        Tracer.info("end func");
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException
    {
        Tracer.info("setApplicationContext");
        context = applicationContext;
    }

    public static ApplicationContext getSpringAppContext()
    {
        Tracer.info("getSpringAppContext");
        // The fallback covers callers that run before or outside the Spring-managed startup; a
        // later setApplicationContext call replaces the built context.
        if (context == null)
        {
            Tracer.info("context == null");
            context = new ClassPathXmlApplicationContext("WEB-INF/application-context.xml");
            Tracer.info("context = " + context);
        }
        Tracer.info("end getSpringAppContext");
        return context;
    }

}
