/*
 * Pairs an AccountWrapper with the JCo destination opened for it under the wrapper's name, and
 * caches the XMI logon, logoff and audit-level function handles looked up on that destination. The
 * copy constructor shares the wrapper and destination but starts with no cached functions, so a
 * copy looks up its own on first use.
 */
package com.zaldetra.ctm.cmsap.domain.account;

import com.zaldetra.ctm.cmsap.domain.account.wrapper.AccountWrapper;
import com.zaldetra.ctm.cmsap.jco_layer.BAPIHelper;
import com.zaldetra.ctm.cmsap.jco_layer.ConnectionHelper;
import com.zaldetra.ctm.cmsap.util.Tracer;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;

public class LiveConnection 
{
	private JCoDestination _destination = null;

	private AccountWrapper _wrapper;
	private JCoFunction _loginFunction;
	private JCoFunction _logoutFunction;
	private JCoFunction _auditLevelFunction;
	
	public LiveConnection (AccountWrapper wrapper) throws Exception
	{
	
			_wrapper = wrapper;
			String name = wrapper.getName();
			// connect receives the account's connection properties; if it throws, the constructor
			// fails and no LiveConnection is created.
			_destination =  ConnectionHelper.connect(name,AccountWrapper.getConnectionProp(wrapper.getAccount()));
			Tracer.debug("Created new destination connection as '" + name + "' by thread " + Thread.currentThread().getId());
		
	}
	
	public LiveConnection(LiveConnection liveConnection) throws Exception
	{
		_wrapper = liveConnection._wrapper;
		_destination = liveConnection._destination;
	}
	
	public JCoDestination getDestination() 
	{
		return _destination;
	}
	
	public AccountWrapper getAccountWrapper()
	{
		Tracer.debug("getAccountWrapper: " + (_wrapper != null));
		return _wrapper;
	}
	
	/**
	 * Looked up on first call and reused afterwards; a failed lookup leaves the field null, so the
	 * next call tries again.
	 */
	public JCoFunction getLoginFunction()  throws Exception
	{
		if (_loginFunction == null) {
			_loginFunction = BAPIHelper.getFunction(_destination, "BAPI_XMI_LOGON");
		}
		
		return _loginFunction;
	}
	
	public JCoFunction getLogoutFunction() throws Exception
	{
		if (_logoutFunction == null) {
			_logoutFunction = BAPIHelper.getFunction(_destination, "BAPI_XMI_LOGOFF");
		}
		
		return _logoutFunction;
	}
	
	public JCoFunction getAuditLevelFunction() throws Exception
	{
		if (_auditLevelFunction == null) {
			_auditLevelFunction = BAPIHelper.getFunction(_destination, "BAPI_XMI_SET_AUDITLEVEL");
		}
		
		return _auditLevelFunction;
	}

	
	@Override
	public String toString()
	{
		if (_destination != null)
		{
			return _destination.getDestinationName();
		}
		
		return "unknown";
	}
}
