/*
 * Answers a calendar list request for the destination named in the request header. It calls
 * SBFC_FACTORY_CALENDAR_TRANSFER on that SAP destination, reads table E_T_TFACS, and groups its
 * rows by IDENT together with their JAHR values. It then builds a
 * Ctmsap_get_sap_calendars_response element with one Calendars entry per distinct name. The
 * connection is opened and closed through the account manager's AccountWrapper, and the base
 * class's cleanUp runs before createResponse wraps the element.
 */
package com.zaldetra.ctm.cmsap.domain.command.calendars;

import com.zaldetra.ctm.cmsap.domain.account.LiveConnection;
import com.zaldetra.ctm.cmsap.domain.account.wrapper.AccountWrapper;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.InnerXMlTask;
import com.zaldetra.ctm.cmsap.jco_layer.BAPIHelper;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Node;

public class GetCalendarsTask extends InnerXMlTask {

	public GetCalendarsTask(Map<BaseCMCommand.RequestServices, Object> requestServices) throws Exception  {		
		super( requestServices);
	}

	@Override
	public String toString(){
		return "Get calendars";
	}
	@Override
	public String call() throws Exception {
		AccountWrapper actWrapper;
		LiveConnection liveConnect = null;	
		String account = getRequestContext().getRequestHeader().getDESTINATION();
 
			actWrapper = getAccountManager().getAccountWrapper(account);
			
			JCoFunction jcoFunction;
			try {
				// get the calendar names from the R3 system and create the response message
				liveConnect = actWrapper.connect();
				jcoFunction = BAPIHelper.getFunction( liveConnect.getDestination(),  "SBFC_FACTORY_CALENDAR_TRANSFER" );
				BAPIHelper.callBAPI( liveConnect.getDestination(), jcoFunction );
			} finally {
				// Disconnect runs whether the call succeeded or threw; the table below is read
				// afterwards from the values the call already returned into jcoFunction.
				actWrapper.disconnect( liveConnect );
				liveConnect = null;
			}

			JCoTable calendarsTab = jcoFunction.getTableParameterList().getTable( "E_T_TFACS" ); 
			
			// create calendars  list ( name and year )
			ArrayList<String> namesAndCalsStringArray = new ArrayList<String>();
		
			// Each row adds two consecutive entries, name then year, so the loop below reads the
			// list in steps of two; rows that share a name are still separate at this point.
			for (int rowIdx = 0; rowIdx< calendarsTab.getNumRows(); rowIdx++) {
				calendarsTab.setRow(rowIdx);
				String calName = calendarsTab.getString( "IDENT" );
				String calYear = calendarsTab.getString( "JAHR" );
				namesAndCalsStringArray.add(calName);
				namesAndCalsStringArray.add(calYear);
			}
			
			// create a hash of year per calendar (calendar remains once)
			Hashtable<String,Vector<String>> namesAndCalVectorHash = new Hashtable<String,Vector<String>>();
			for (int j=0; j < namesAndCalsStringArray.size();j=j+2) {
				String calName = namesAndCalsStringArray.get(j);
				String calYear = namesAndCalsStringArray.get(j+1);
				
				// The first sight of a name creates its year vector and later rows with that name
				// append to it, so each name is one key however many years it has; rows (X,a),
				// (W,b), (X,c) give X→[a,c] and W→[b].
				Vector<String> yearsVector = namesAndCalVectorHash.get(calName);
				if (yearsVector == null) {
					yearsVector = new Vector<String>();
					namesAndCalVectorHash.put(calName, yearsVector);
				}
				yearsVector.add(calYear);
			}
		
			// sort same calendars list as string
			Vector<String> sortCalNamesVector = new Vector<String>(namesAndCalVectorHash.keySet());
			// Names are put in String natural order, so calendars appear alphabetically and
			// case-sensitively in the response.
			Collections.sort(sortCalNamesVector);
			
			Node responseElement = _responseDoc.createElement( "Ctmsap_get_sap_calendars_response" ); 
			// loop over the sorted calendar names
			for (Enumeration<String> elementsNames = sortCalNamesVector.elements(); elementsNames.hasMoreElements();) {			
				// create the calendaras node and add calendar name element
				Node calendarsNode = _responseDoc.createElement( "Calendars" );
				Node calendarNameNode = _responseDoc.createElement("CalendarName" );
				String calendarNameString = elementsNames.nextElement();
				calendarNameNode.appendChild(_responseDoc.createTextNode(calendarNameString));
				calendarsNode.appendChild(calendarNameNode);
				
				
				// create the yearsList node and add years elements
				Node yearsListNode = _responseDoc.createElement( "YearsList" );
				Vector<String> yearsVector = namesAndCalVectorHash.get(calendarNameString);
				
				// Years are sorted as strings, which follows numeric order only while all of them
				// have the same number of digits.
				Collections.sort(yearsVector);
				
				for (int i=0;i<yearsVector.size();i++) {
					Node yearNode = _responseDoc.createElement("Year" );	
					String year  = yearsVector.elementAt(i);
					yearNode.appendChild(_responseDoc.createTextNode(year));
					yearsListNode.appendChild(yearNode);
				}
				calendarsNode.appendChild(yearsListNode);
				responseElement.appendChild(calendarsNode);
			}
		
		
			
		// cleanUp gets the same account the wrapper was fetched for, and runs before the response
		// string is built.
		super.cleanUp(account);
		return createResponse( responseElement );
	}
}
