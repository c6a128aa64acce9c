/*
 * Base for commands that run as Callable tasks. Each command gets a map of services keyed by
 * RequestServices and reads its collaborators and request back through casting getters. The
 * request body's elements become a Properties dsect that is cached on first use. Header fields are
 * read into Properties by reflection over their JAXB annotations, and the command ID is generated
 * once, on demand. Concrete subclasses supply call().
 */
package com.zaldetra.ctm.cmsap.domain.command;

import com.zaldetra.ctm.cmsap.data.BodyType;
import com.zaldetra.ctm.cmsap.data.ECSCM;
import com.zaldetra.ctm.cmsap.data.HeaderType;
import com.zaldetra.ctm.cmsap.data.ObjectFactory;
import com.zaldetra.ctm.cmsap.domain.account.AccountManager;
import com.zaldetra.ctm.cmsap.domain.account.wrapper.AccountWrapper;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.tree_monitor.TreeMonitorService;
import com.zaldetra.ctm.cmsap.encryption.EncryptionManager;
import com.zaldetra.ctm.cmsap.output.OutputHandler;
import com.zaldetra.ctm.cmsap.persistence.CommandPersistenceHandler;
import com.zaldetra.ctm.cmsap.util.ResponseMarshaller;
import com.zaldetra.ctm.cmsap.util.Tracer;
import com.sap.conn.jco.JCoFunction;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class BaseCMCommand implements Callable<Object>
{

	/**
	 * Keys of the context map. CommandManagerImpl.execute fills eight of them but not DSECT,
	 * ACCOUNT_WRAPPER, ASYN_TASK or JCO_FUNCTION, so the getters for those return null unless
	 * someone else adds them.
	 */
	public static enum RequestServices
	{
		REQUEST_CONTEXT, ACCOUNT_MANAGER, COMMAND_MANAGER, RESPONSE_MARSHALLER, PERSISTENCE_HANDLER, COMMAND_ID_GENERATOR,
		ACCOUNT_WRAPPER, DSECT, ASYN_TASK, JCO_FUNCTION, TREE_MONITOR, EncryptionManager
	};

	protected static final String REQUEST_RESULT = "REQUEST_RESULT";


	/**
	 * Held by reference, not copied, so entries the creator adds later are seen by the getters.
	 */
	protected Map<RequestServices, Object> context;
	public static final String CM_NAME = "SAP";


	private Properties _dsect = null;
	private String _commandID = null;
	
	/**
	 * Set when the command is built, so it names the constructing thread, which may not be the one
	 * that runs call().
	 */
	public long requestThreadID = java.lang.Thread.currentThread().getId();
	/**
	 * Stays zero until assigned; CommandManagerImpl logs it on failure only when it is above zero.
	 */
	public long taskThreadID;

	public BaseCMCommand(Map<RequestServices, Object> context)
	{
		this.context = context;
	}

	public Map<RequestServices, Object> getContext()
	{
		return context;
	}

	public RequestContext getRequestContext()
	{
		return (RequestContext) context.get(RequestServices.REQUEST_CONTEXT);
	}
	
	public TreeMonitorService getTreeMonitor() {
		return (TreeMonitorService)context.get(RequestServices.TREE_MONITOR);
	}

	public AccountManager getAccountManager()
	{
		return (AccountManager) context.get(RequestServices.ACCOUNT_MANAGER);

	}

	public CommandManager getCommandManager()
	{
		return (CommandManager) context.get(RequestServices.COMMAND_MANAGER);
	}

	public ResponseMarshaller getResponseMarshaller()
	{
		return (ResponseMarshaller) context.get(RequestServices.RESPONSE_MARSHALLER);
	}

	public CommandPersistenceHandler getPersistanceHandler()
	{
		return (CommandPersistenceHandler) context.get(RequestServices.PERSISTENCE_HANDLER);
	}
	
	
	public EncryptionManager getEncryptionManager() {
		Tracer.debug("getEncryptionManager");
		EncryptionManager em = (EncryptionManager) context.get(RequestServices.EncryptionManager);
		Tracer.debug(""+em);
		return em;
		}
	
	
	
	
	public  EncryptionManager getEncryptionManager(String keyPath) {
		Tracer.debug("getEncryptionManager");
		EncryptionManager em =(EncryptionManager) context.get(RequestServices.EncryptionManager);
		Tracer.debug(""+em);
		return em;
		}
		
	

	
	
	public synchronized AccountWrapper getAccountWrapper()
	{
		Tracer.info("getAccountWrapper");
		return (AccountWrapper) context.get(RequestServices.ACCOUNT_WRAPPER);
	}

	public JCoFunction getJCoFunction()
	{
		return (JCoFunction) context.get(RequestServices.JCO_FUNCTION);
	}

	/**
	 * Generated on the first call and reused after that; synchronized so two racing first calls
	 * can't yield two IDs. Needs COMMAND_ID_GENERATOR in the context at that first call.
	 */
	public synchronized String getCommandId()
	{
		if ( _commandID == null )
		{
			CommandIdGenerator generator = (CommandIdGenerator) context.get(RequestServices.COMMAND_ID_GENERATOR);
			_commandID = generator.generateUniqueId();

		}
		return _commandID;
	}

	/**
	 * Echoes the request header and adds an empty body, so this throws NullPointerException when
	 * the context holds no request.
	 */
	public ECSCM createNewResponse()
	{
		ObjectFactory factory = new ObjectFactory();
		ECSCM response = factory.createECSCM();
		response.setHEADER(getRequestContext().getRequestHeader());
		response.setBODY(factory.createBodyType());
		return response;
	}

	/**
	 * Each DOM Element in the body becomes a property named after the element, holding its first
	 * child's value: <JOBNAME>abc</JOBNAME> gives JOBNAME=abc. Empty elements are skipped, and so
	 * are elements whose first child is another element, because that node's value is null. A
	 * repeated name keeps the last value.
	 */
	private Properties getPropertiesFromBody(BodyType requestBody)
	{
		Properties bodyProperties = new Properties();
		List<Object> objList = requestBody.getAny();
		for (Object obj : objList)
		{
			if ( obj instanceof Element )
			{
				Node textNode = ((Element) obj).getFirstChild();
				if ( textNode != null )
				{
					Object value = textNode.getNodeValue();
					if ( value instanceof String )
						bodyProperties.put(((Element) obj).getNodeName(), value);
				}
			}
		}
		return bodyProperties;
	}

	public Properties getPropertiesFromHeader()
	{
		if ( getRequestContext() == null )
			return null;

		HeaderType requestHeader = getRequestContext().getRequestHeader();
		Properties headerProperties = new Properties();
		// The XML name comes from @XmlElement, else from @XmlAttribute. The getter name drops '-'
		// and '_', so a field named RUN-ID is read through getRUNID. Null values are left out.
		for (Field field : HeaderType.class.getDeclaredFields())
		{
			String name;
			XmlElement annotation = field.getAnnotation(XmlElement.class);
			if ( annotation != null )
				name = annotation.name();
			else
			{
				name = field.getAnnotation(XmlAttribute.class).name();
			}
			try
			{
				String getMethodName = "get" + name.replace("-", "").replace("_", "");
				Method method = HeaderType.class.getMethod(getMethodName);
				String value = (String) method.invoke(requestHeader);
				if ( value != null )
					headerProperties.setProperty(name, (String) method.invoke(requestHeader));

			} catch (Exception ex)
			{
				Tracer.error("Can't explorer get method", ex);
				// The first reflective failure ends the scan and returns the fields gathered so
				// far.
				return headerProperties;
			}

		}

		return headerProperties;
	}

	public Properties getRequestDsect()
	{
		// Parsed once and cached. Without a request context, the DSECT entry is returned on each
		// call and is not cached.
		if ( _dsect == null )
		{
			// A revived job has no request, only its fields from the status file
			if ( getRequestContext() == null )
				return (Properties) context.get(RequestServices.DSECT);

			_dsect = getPropertiesFromBody(getRequestContext().getRequestBody());

		}

		return _dsect;
	}

	public OutputHandler getOutputHandler()
	{
		return null;
	}

	public BaseCMCommand getCommandInstance()
	{
		return this;
	}
}
