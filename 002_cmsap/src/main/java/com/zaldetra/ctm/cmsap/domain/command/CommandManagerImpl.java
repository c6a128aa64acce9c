/*
 * Receives request messages, picks the matching command, runs it and returns its result, turning
 * failures inside the main try into a marshalled error response. The constructor scans
 * com.zaldetra for classes carrying @CommandAnnotation and keeps them as the command registry.
 * Collaborators arrive through setters: _contextBuilder must be set before execute runs, and the
 * others are copied into each request's service map as they stand. execute decodes the message and
 * builds the RequestContext through RequestContextFactory. It then selects a command by the
 * header's ACTION, may create a callback marker file, and calls the command. Instance and static
 * fields are shared by every call.
 */
package com.zaldetra.ctm.cmsap.domain.command;

import com.zaldetra.ctm.cmsap.InitActions;
import com.zaldetra.ctm.cmsap.domain.account.AccountManager;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand.RequestServices;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.tree_monitor.TreeMonitorService;
import com.zaldetra.ctm.cmsap.encryption.EncryptionManager;
import com.zaldetra.ctm.cmsap.exception.CmSapException;
import com.zaldetra.ctm.cmsap.exe.CTMAgent;
import com.zaldetra.ctm.cmsap.exe.Configuration;
import com.zaldetra.ctm.cmsap.exe.Debug.Debugger;
import com.zaldetra.ctm.cmsap.persistence.CommandPersistenceHandler;
import com.zaldetra.ctm.cmsap.util.ResponseMarshaller;
import com.zaldetra.ctm.cmsap.util.StringUtility;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.reflections.Reflections;

public class CommandManagerImpl implements CommandManager{

	private RequestContextFactory _contextBuilder;
	private AccountManager _accountManager;
	private ResponseMarshaller _responseMarshaller;
	private CommandPersistenceHandler _commandPersistenceHandler;
	private CommandIdGenerator _commandIdGenerator;
	private TreeMonitorService _treeMonitorManager;
	private EncryptionManager encryptionManager;

	private List<Class<? extends BaseCMCommand>> _actionCommandList;
	/**
	 * A ConcurrentHashMap, so it can be read and changed from several threads; this class only
	 * hands it out.
	 */
	private final Map<String, FutureInformation> _runningJobs = new ConcurrentHashMap<String, FutureInformation>();
	
	/**
	 * Overwritten on each execute and used only for the log prefix; concurrent calls on one
	 * instance share these fields.
	 */
	private String _orderno = "";
	private String _runno = "";

	private static final String ScanBase = "com.zaldetra";

	protected Set<Class<?>> _classList;
	
	public static final String SAP_ENABLE_CALLBACK = "ENABLE_CALLBACK";
	
	/**
	 * Static, so one value serves all instances; it stays empty until encryptAgUtilsToken stores a
	 * result.
	 */
	private static String ENC_AGENT_UTILS_TOKEN =  "";  // default empty
	public static String getENC_AGENT_UTILS_TOKEN() {
		Tracer.info("getENC_AGENT_UTILS_TOKEN");
		return ENC_AGENT_UTILS_TOKEN;
	}
	public static void setENC_AGENT_UTILS_TOKEN(String eNC_AGENT_UTILS_TOKEN) {
		Tracer.info("setENC_AGENT_UTILS_TOKEN");
		ENC_AGENT_UTILS_TOKEN = eNC_AGENT_UTILS_TOKEN;
	}	

	public CommandManagerImpl()
	{
		Tracer.info("CommandManagerImpl");
		_actionCommandList = new ArrayList<Class<? extends BaseCMCommand>>();

		Tracer.info("Identifying available commands. base scan: " + ScanBase);
		Reflections reflections = new Reflections(ScanBase);

		// The HashSet removes duplicate names but gives no fixed order. So the registry order, and
		// with it which command wins when two match, is not fixed.
		Set<String> entityClasses = new HashSet<String>();

		_classList = reflections.getTypesAnnotatedWith(CommandAnnotation.class, true);

		for (Class<?> commandClass : _classList)
		{
			Tracer.info("localClass: " + commandClass.getSimpleName());

			CommandAnnotation commandAnnotation = commandClass.getAnnotation(CommandAnnotation.class);

			if ( commandAnnotation == null ) {
				Tracer.info("localCommandAnnotation is null");
				continue;
			}
			
			Tracer.info("Adding Class to entityClasses");
			entityClasses.add(commandClass.getName());

			Tracer.info(String.format("Class identified <%s> which handles action <%s>",
					commandClass.getSimpleName(), commandAnnotation.action()));
		}

		// Any failure while loading ends this loop, for example an annotated class that does not
		// extend BaseCMCommand failing asSubclass. Classes already added stay registered.
		try
		{
			Tracer.debug("Identifying " + entityClasses.size() + " available commands");
			for (String className : entityClasses)
			{
				Class<? extends BaseCMCommand> clazz = Class.forName(className).asSubclass(BaseCMCommand.class);

				_actionCommandList.add(clazz);

				CommandAnnotation anno = clazz.getAnnotation(CommandAnnotation.class);
				if ( anno.additionalFieldName().length() > 0 )
				{
					Tracer.debug(String.format("Command <%s> handles be action:%s and <%s=%s>",
							clazz.getSimpleName(), anno.action(), anno.additionalFieldName(), anno.additionalFieldValue()));
				} else
				{
					Tracer.debug(String.format("Command <%s> handles be action:%s",
							clazz.getSimpleName(), anno.action()));
				}

			}
		} catch (Exception ex)
		{
			Tracer.error("Error while attempting to scan available commands", ex);
		}

		
		// Only SaaS agents encrypt the token here, and only when no value is already stored.
		if (CTMAgent.getIsAgentSaaS()) 
			encryptAgUtilsToken();
		

	}

	@Override
	public String execute(byte[] messageBytes)
	{
		Tracer.info("execute, calling with null messageCharSetEncoding");
		// The bytes are read as UTF-8, and the null encoding makes the other overload encode them
		// back as UTF-8.
		return execute(new String(messageBytes, StandardCharsets.UTF_8), null);
	}
	
	@Override
	public String execute(String message, String messageCharSetEncoding)
	{
		Tracer.info("execute (override)");
		Tracer.info("message: " + message);
		Tracer.info("messageCharSetEncoding: " + messageCharSetEncoding);
		String result = "";
		String orderRunMsg = "";
		String _requestID = "";

		BaseCMCommand command = null;		


		// If the encoding is unsupported, messageBytes stays null. buildContextFromRequest then
		// fails, and the outer catch returns an error response.
		byte[] messageBytes = null;
		try {
			messageBytes = (messageCharSetEncoding != null)
					? message.getBytes(messageCharSetEncoding)
					: message.getBytes(StandardCharsets.UTF_8);
		} catch (UnsupportedEncodingException e) {
	        Tracer.info("Caught UnsupportedEncodingException: " + e);
		    Arrays.asList(e.getStackTrace()).forEach((el) -> {
		        Tracer.info("\t" + el);
		      });
		}
		
		Configuration.setDebug(message);

		try
		{
			 // Builds the log prefix: orderno 00A1 and runno 3 give "[00A1_3] ". A missing or
			 // empty value, or any exception, gives an empty prefix.
			 _orderno = Configuration.getTagValFromMessage(message, "orderno");
			 _runno = Configuration.getTagValFromMessage(message, "runno");
			 if (_orderno != null && _runno != null && _orderno.length() > 0 && _runno.length() > 0) {
			      orderRunMsg = String.format("[%s_%s] ", _orderno, _runno);
			 }
			 else {
			      orderRunMsg = "";
			 }
		 }
		catch (Exception e) {
			_orderno = "";
			_runno = "";
		    orderRunMsg = "";
		}
		
		Tracer.debug("orderRunMsg: " + orderRunMsg);
		
		// The approved message replaces the original and is encoded as UTF-8, whatever charset was
		// given. The requestID is read from this replacement, while orderno and runno came from
		// the original.
		if (Debugger.inDebugMode())
		{
			Tracer.info("In debug mode");
			Debugger.flushRequest(message);
			message = Debugger.waitToRequestApprove();
			messageBytes = message.getBytes(StandardCharsets.UTF_8);
		}


		try
		{
			Tracer.info("Create a requestContext");

			RequestContext requestContext = _contextBuilder.buildContextFromRequest(messageBytes);

			// A fresh map for each request: the collaborators are shared, but the request context
			// belongs to this call. The command keeps a reference to the map.
			Map<RequestServices, Object> context = new HashMap<RequestServices, Object>();

			context.put(RequestServices.ACCOUNT_MANAGER, _accountManager);

			context.put(RequestServices.COMMAND_MANAGER, this);

			context.put(RequestServices.RESPONSE_MARSHALLER, _responseMarshaller);

			context.put(RequestServices.REQUEST_CONTEXT, requestContext);

			context.put(RequestServices.COMMAND_ID_GENERATOR, _commandIdGenerator);

			context.put(RequestServices.PERSISTENCE_HANDLER, _commandPersistenceHandler);

			context.put(RequestServices.TREE_MONITOR, _treeMonitorManager);
			
			// Uses the field as it stands. It is filled by the setter or by getEncryptionManager,
			// which encryptAgUtilsToken calls when it encrypts.
			context.put(RequestServices.EncryptionManager, encryptionManager);

			Tracer.info("Context created");
			
			context.entrySet().forEach(E->{
				Tracer.debug("Context Entry: "+ E.getKey() + " value: " + E.getValue());
			});

			String action = requestContext.getRequestHeader().getACTION();
			Tracer.info("action: " + action);
			
			// Only commands whose annotation has no additional field are considered here.
			command = getCommand(action, context);

			 try
		        {
		            _requestID = Configuration.getTagValFromMessage(message, "requestID");
		        }
		        catch (Exception x)
		        {
		            _requestID = "";
		        }

			/******* creating requestID temporary file **********/		
		        if (CTMAgent.getConfigParameter(SAP_ENABLE_CALLBACK, false) != null && !CTMAgent.getConfigParameter(SAP_ENABLE_CALLBACK, false).equals("0") && _requestID != null && _requestID.length() > 0 ) {

		            // The marker file is made only when ENABLE_CALLBACK is set to something other
		            // than "0" and the request has a non-empty requestID. The file is empty and
		            // lives under TEMP, relative to the working directory.
		            File requestFile = new File("TEMP" + File.separator + _requestID);
		            // Rejects IDs that resolve outside TEMP, such as ../x, before anything is
		            // written.
		            if (!isInsideFolder(new File("TEMP"), requestFile)) {
		                Tracer.error("Invalid requestID for CALLBACK file: " + _requestID);
		                throw new CmSapException("Unable to create a requestID file cm/SAP/TEMP/" + _requestID + " : invalid requestID");
		            }
		            // Opening and closing the writer is what creates or truncates the file;
		            // nothing is written to it.
		            try (BufferedWriter output = new BufferedWriter(new FileWriter(requestFile));) 
		            {
		             Tracer.info("creating requestID file for CALLBACK: <agent>/ctm/cm/SAP/TEMP/" + _requestID);
		            }
		            catch (IOException x) {
		                Tracer.error("Unable to create a requestID file - " + x.getMessage());
		                throw new CmSapException("Unable to create a requestID file cm/SAP/TEMP/" + _requestID + " : " + x.getMessage());
		            }
		        }
		        
		        result = (String) command.call();

		} 
		catch (Throwable e)
		{

			// One level of cause is unwrapped. So an exception thrown in a command's constructor
			// arrives as itself, not as the InvocationTargetException that newInstance wraps it
			// in.
			Throwable throwable = e;
			CmSapException  cmException;
			String taskThread = "";
			
			if (command != null && command.taskThreadID > 0)
				taskThread = " [task "+ command.taskThreadID + "]";
			
			
			if (throwable.getCause() != null)
				throwable = throwable.getCause();
			
			
			if (throwable instanceof CmSapException) {
				cmException = (CmSapException) throwable;				
			}			
			else {
				// OutOfMemoryError is reported with a fixed filter hint instead of its own text.
				if ( throwable instanceof OutOfMemoryError) {
					Tracer.error(orderRunMsg  + "Failed" + taskThread + " to execute: " + message + ", error was OutOfMemoryError, but retrieving 'List is too long, use filter criteria'");
					cmException = new CmSapException("List is too long, use filter criteria");
				}
				else
					cmException = new CmSapException(throwable);
			}
			
			// Code 0 is logged as a warning without a stack trace, and any other code as an error
			// with one.
			if (cmException.getCode() == 0)
				Tracer.warn(orderRunMsg  + "Exception was found while execute " + taskThread + ": " + message + ", error code [" + cmException.getCode() + "] " +cmException.getMessage()); 
			else
				Tracer.error(orderRunMsg  + "Failed to execute " + taskThread + ": " + message + "\nerror code [" +cmException.getCode() + "] " , throwable);
			
			try
			{
				// If marshalling the error fails, result stays the empty string it started as.
				result = _responseMarshaller.marshalResponse(cmException.getErrorResponse());
			} catch (IOException ioExeption)
			{
				Tracer.error(ioExeption.getMessage());
			}

		}

		if (Debugger.inDebugMode())
		{
			Debugger.flushResponse(result);
			result = Debugger.waitToResponseApprove();
		}

		return result;
	}
	
	
	/**
	 * Compares canonical paths, which resolve .. and links. A separator is appended so that a
	 * sibling such as TEMP2/x is not taken as inside TEMP. The folder itself, for example
	 * requestID ".", counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException
	{
		String basePath = folder.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}

	/**
	 * Returns a new instance of the first registered class whose action equals the given one,
	 * ignoring case, and whose additional field name and value are both empty. The class needs a
	 * public constructor taking a Map, or getConstructor throws. No match throws an Exception
	 * naming the action.
	 */
	private BaseCMCommand getCommand(String action, Map<RequestServices, Object> context)
			throws Exception
		{
			Tracer.info("getCommand with action: " + action);
			
	
			
			Tracer.info("Scan annotations");
			for (Class<? extends BaseCMCommand> clazz : _actionCommandList)
			{
				CommandAnnotation annotation = clazz.getAnnotation(CommandAnnotation.class);
	
				if ( annotation.action().equalsIgnoreCase(action) && annotation.additionalFieldName().equals("")
						&& annotation.additionalFieldValue().equals("") )
				{
					Constructor<? extends BaseCMCommand> constructor = clazz.getConstructor(Map.class);
								
					Tracer.info("Found a matching command annotation. Instanciate the command object from the context");
					return constructor.newInstance(context);
				}
			}
			throw new Exception("Could not process action for " + action);
		}	
	
	
	/**
	 * Same search, but the dsect value under the annotation's additionalFieldName must equal its
	 * additionalFieldValue exactly. With action X, field MODE and value A, a dsect holding MODE=A
	 * matches and MODE=a does not. Action still ignores case.
	 */
	@Override
	public BaseCMCommand getCommand(String action, Properties requestDsect,
			Map<RequestServices, Object> context) throws Exception
	{
		for (Class<? extends BaseCMCommand> clazz : _actionCommandList)
		{
			CommandAnnotation annotation = clazz.getAnnotation(CommandAnnotation.class);

			String addtionalFieldValue = requestDsect.getProperty(annotation.additionalFieldName());

			if ( annotation.action().equalsIgnoreCase(action)
					&& annotation.additionalFieldValue().equals(addtionalFieldValue) )
			{
				Constructor<? extends BaseCMCommand> constructor = clazz.getConstructor(Map.class);
				return constructor.newInstance(context);
			}
		}
		throw new Exception("Could not process action for " + action);
	}

	@Override
	public Map<String, FutureInformation> getRunningJobs()
	{
		return _runningJobs;
	}

	public void setContextBuilder(RequestContextFactory contextBuilder)
	{
		_contextBuilder = contextBuilder;
	}
	public void setTreeMonitorManager(TreeMonitorService treeMonitor)
	{
		_treeMonitorManager = treeMonitor;
	}
	public void setAccountManager(AccountManager accountManager)
	{
		_accountManager = accountManager;
	}

	public void setResponseMarshaller(ResponseMarshaller marshaller)
	{
		_responseMarshaller = marshaller;
	}

	public void setCommandPersistenceHandler(CommandPersistenceHandler commandPersistenceHandler)
	{
		_commandPersistenceHandler = commandPersistenceHandler;
	}

	public void setCommandIdGenerator(CommandIdGenerator commandIdGenerator)
	{
		_commandIdGenerator = commandIdGenerator;
	}
	
	
	/**
	 * Falls back to the Spring bean named encryptionManager when nothing was injected, and keeps
	 * it for later calls.
	 */
	public EncryptionManager getEncryptionManager() {
		Tracer.info("getEncryptionManager");
		if ( encryptionManager == null  ) {
			Tracer.info("force init");
			encryptionManager = (EncryptionManager) InitActions.getSpringAppContext().getBean("encryptionManager");
			Tracer.info("encryptionManager: " + encryptionManager);
		}
		return encryptionManager;
	}

	public void setEncryptionManager(EncryptionManager encryptionManager) {
		this.encryptionManager = encryptionManager;
	}
	
	/**
	 * Does nothing once a token is stored. If encryption throws, the token stays empty, so a later
	 * call tries again.
	 */
	public void encryptAgUtilsToken() {
		Tracer.info("encryptAgUtilsToken");
		
		if (!StringUtility.isNullOrEmpty(ENC_AGENT_UTILS_TOKEN)) {
			Tracer.info("ENC_AGENT_UTILS_TOKEN already set");
			return;
		}
		
		try {
			setENC_AGENT_UTILS_TOKEN( getEncryptionManager().encryptSaaSToken("<AGENT_UTILS_TOKEN>"));
			Tracer.info("Succeeded: " + (!StringUtility.isNullOrEmpty(ENC_AGENT_UTILS_TOKEN)));
					}	catch (Exception e)    { 
			Tracer.info("Failed to encrypt agent utils token"); 
			}
		
	} // encryptAgUtilsToken
	
	
}
