/*
 * Answers the CTMSAP_VERIFY_TABLE_IN_API action. It checks whether the function named by API_NAME
 * on the destination's system has a table parameter named TABLE_NAME. The connection is held only
 * while the function metadata is fetched, and the table check runs after disconnecting. The
 * response echoes the request header and carries REQUEST_RESULT set to "OK" or "NOTFOUND".
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators;

import com.zaldetra.ctm.cmsap.data.ECSCM;
import com.zaldetra.ctm.cmsap.domain.account.LiveConnection;
import com.zaldetra.ctm.cmsap.domain.account.wrapper.AccountWrapper;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.jco_layer.BAPIHelper;
import com.zaldetra.ctm.cmsap.util.Tracer;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;

import java.util.Map;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

@CommandAnnotation(action = VerifyTableInApiCommand.Action)
public class VerifyTableInApiCommand  extends BaseCMCommand
{
    public static final String Action = "CTMSAP_VERIFY_TABLE_IN_API";
    private static final String REQUEST_RESULT = "REQUEST_RESULT";

    public VerifyTableInApiCommand(Map<RequestServices, Object> context) throws Exception
    {
        super(context);
    }

	@Override
	public String toString()
	{
	    return "Verify table existance";
	}

    @Override
    public String call() throws Exception
    {
    Tracer.info("Starting: CTMSAP_VERIFY_TABLE_IN_API");

    String res = "OK";
    String account = getRequestContext().getRequestHeader().getDESTINATION();
    // The wrapper comes straight from the account manager by destination, not from the context.
    AccountWrapper wrapper = getAccountManager().getAccountWrapper(account);
    String apiName = getRequestDsect().getProperty("API_NAME");
    String tabelName = getRequestDsect().getProperty("TABLE_NAME");
    
    Tracer.info("API_NAME: "+apiName);
    Tracer.info("TABLE_NAME: "+tabelName);
    LiveConnection liveConnection = null;
    JCoFunction function;
    try
        {
        liveConnection = wrapper.connect();
        function = BAPIHelper.getFunction(liveConnection.getDestination(), apiName);
        }
    finally
        {
        // Disconnect runs even when connect or getFunction throws. Such an exception then leaves
        // call() instead of producing NOTFOUND.
        wrapper.disconnect(liveConnection);
        liveConnection = null;
        }
	try
		{ 
		// Any exception while reading the table list or the named table is logged and reported as
		// NOTFOUND rather than thrown.
		JCoParameterList jList = function.getTableParameterList(); 
		jList.getTable(tabelName); 
		} 
	catch(Exception e)
		{ 
		Tracer.info("Failed to get table '"+tabelName+"': " + e.getLocalizedMessage());
		res = "NOTFOUND"; 
		}
    ECSCM response = createNewResponse();
    response.setHEADER(getRequestContext().getRequestHeader());
    response.getBODY().getAny().add(new JAXBElement<String>(new QName(REQUEST_RESULT), String.class, res));
    
    Tracer.info("Ended: CTMSAP_VERIFY_TABLE_IN_API");
    return getResponseMarshaller().marshalResponse(response);
    }
}
