/*
 * Runs SAP function modules (BAPIs) through JCo with retries and turns their RETURN parameter into
 * a BAPIReturn result. getFunction fetches the function template from the destination's
 * repository, and callBAPI executes the function; both take their retry count from BAPIExecute,
 * using ConnectionHelper's default when it is 0, and sleep a fixed interval between attempts.
 * After each execution checkRetrieve reads the RETURN structure or table, and checkRetry decides
 * between waiting for another attempt and throwing. Each result is also handed to Debugger, and an
 * optional order and run number prefix the log lines.
 */
package com.zaldetra.ctm.cmsap.jco_layer;

import com.zaldetra.ctm.cmsap.exception.CmSapException;
import com.zaldetra.ctm.cmsap.exe.Debug.Debugger;
import com.zaldetra.ctm.cmsap.util.Tracer;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoField;
import com.sap.conn.jco.JCoFieldIterator;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoTable;

public class BAPIHelper {

	public static final String BAPIRET2_KEY = "RETURN";
	public static final String BAPIRET2_MESSAGE_KEY = "MESSAGE";
	public static final String BAPIRET2_TYPE_KEY = "TYPE";
	public static final String BAPIRET2_NUMBER_KEY = "NUMBER";
    /**
     * Log prefix, e.g. order 12 and run 3 give "[12_3] "; it is used only when both values are
     * non-empty.
     */
    public static final String ORDERNO_RUNNO_LOG_FORMAT = "[%s_%s] ";

	/**
	 * Outcome of one BAPI attempt: the RETURN message, type and number, the attempt number and the
	 * id of the thread that created it. A failed result can be marked ignored, which clears its
	 * type.
	 */
	public static class BAPIReturn {
		private String _BAPI = null;
		private String _message = null;
		private String _type = null;
		private int _code = 0;
        private int _retry = 0;
        private long _threadID = 0L;
		private boolean _ignored = false;

		public BAPIReturn(final String BAPI, final String message, final String type, final int code, int retry) {
			this._BAPI = BAPI;
			this._message = message;
			this._type = type;
			this._code = code;
            this._retry = retry;
            this._threadID = Thread.currentThread().getId();
		}

        public int getRetries(){
            return this._retry;
        }

		@Override
		public String toString() {
			// Ignored is checked first because an ignored result has an empty type and would
			// otherwise be printed as succeeded.
			if (this._ignored) return this._BAPI + " was failed and ignored: " + this._message + "[" + this._code + "]. try #" + this._retry;
			if (isFailed()) return this._BAPI + " was failed: " + this._message + "[" + this._code + "]. try #" + this._retry;
			if (this._message != null && this._message.length() > 0) return this._BAPI + " succeeded: " + this._message + "[" + this._code + "]. try #" + this._retry;
			return this._BAPI + " succeeded. try #" + this._retry;
		}

		/**
		 * Failed when the type is neither empty nor "S", or the code is -1, which callBAPI uses
		 * for an execution exception. E.g. type "E" code 5 fails, type "S" passes, type "" with
		 * code -1 fails; && binds before ||.
		 */
		public boolean isFailed() {
			return !this._type.equals("") && !this._type.equals("S") || this._code == -1;
		}

		public boolean isIgnore() {
			return _ignored;
		}

		private boolean isCodeIgnore() {
			return BAPIExecute.isIgnoreError(this._BAPI, this._code);
		}

		public String getBAPI() {
			return this._BAPI;
		}

		public String getMessage() {
			return this._message;
		}

		public int getCode() {
			return this._code;
		}

        public long getThreadID(){
            return this._threadID;
        }

		/**
		 * Clearing the type makes isFailed false unless the code is -1, so callBAPI stops retrying
		 * and accepts the result.
		 */
		public void setIgnore() {
			this._type = "";
			this._ignored = true;
		}
	}

	public static JCoFunction getFunction(final JCoDestination destination, final String functionName) throws Exception {
		return getFunction(destination, functionName, "", "");
	}

    public static JCoFunction getFunction(final JCoDestination destination, final String functionName, final String orderno, final String runno) throws Exception {
        String orderRunMsg = "";

        if (orderno != null && runno != null && orderno.length() > 0 && runno.length() > 0) {
            orderRunMsg = String.format(ORDERNO_RUNNO_LOG_FORMAT, orderno, runno);

        }

		JCoFunctionTemplate template = null;
		Tracer.info(orderRunMsg + ">>" + destination.getDestinationName() + ">> Get function template for "+functionName);

		// A configured count of 0, or an unknown BAPI, means the ConnectionHelper default applies.
		int retries = BAPIExecute.getRetries(functionName);
		if (retries == 0) retries = ConnectionHelper.JCO_RETRIES;

		// E.g. with 3 retries, failures on attempts 1 and 2 sleep and try again, and a failure on
		// attempt 3 rethrows; a null template is turned into an exception so it is retried the
		// same way.
		for (int retry = 1; retry <= retries; retry++) {

			try {
				template = destination.getRepository().getFunctionTemplate(functionName);
				if (template == null) throw new Exception("Failed to retrieve info for BAPI named " + functionName);

				break;
			} catch (Exception exception) {
				Tracer.warn(orderRunMsg + "<<" + destination.getDestinationName() + "<< Retrieve info for BAPI named '" + functionName + "' failed at the " + retry + " time. After exception: " + exception.getMessage() + ". Sleeping for " + ConnectionHelper.JCO_RETRY_INTERVAL + " seconds");
				if (retry < retries) {
					try {
						Thread.sleep(ConnectionHelper.JCO_RETRY_INTERVAL * ConnectionHelper.SECOND_MILS);
					}catch(InterruptedException ex){
                        Tracer.error("Internal interrupted exception occurred ",ex);
                    }
					Tracer.warn("Trying again [" + (retry+1) + "/" + retries + "] retrieve info for BAPI named '" + functionName + "'");
				} else {
					Tracer.error(orderRunMsg + "<<" + destination.getDestinationName() + "<< Failed to retrieve info for BAPI named '" + functionName + "' at the last time");
					throw exception;
				}
			}
		}
		Tracer.info(orderRunMsg + "<<" + destination.getDestinationName() + "<< Get function template for "+functionName+" ended ok");
		return template.getFunction();
	}

	public static String getStructureParameterValue(final JCoFunction function, final String structure, final String field) throws Exception {
		return function.getExportParameterList().getStructure(structure).getString(field);
	}

	public static void callBAPI(final JCoDestination destination, final JCoFunction function) throws Exception {
        callBAPI(destination, function, "", "");
    }

    public static void callBAPI(final JCoDestination destination, final JCoFunction function, final String orderno, final String runno) throws Exception {
        String orderRunMsg = "";
        if (orderno != null && runno != null && orderno.length() > 0 && runno.length() > 0) {
            orderRunMsg = String.format(ORDERNO_RUNNO_LOG_FORMAT, orderno, runno);
        }
		// Above INFO level the whole function is logged as XML, otherwise only its name and import
		// parameters.
		if (Tracer.isLevelHigherThen(Tracer.LEVEL.INFO))
			Tracer.debug(orderRunMsg + ">>" + destination.getDestinationName() + ">> " + function.toXML());
		else {
			if (function.getImportParameterList() != null)
				Tracer.info(orderRunMsg + ">>" + destination.getDestinationName() + ">> " + function.getName()+":"+function.getImportParameterList().toXML());
			else
				Tracer.info(orderRunMsg + ">>" + destination.getDestinationName() + ">> " + function.getName());
		}

		int retries = BAPIExecute.getRetries(function.getName());
		if (retries == 0) retries = ConnectionHelper.JCO_RETRIES;

		BAPIReturn BAPIret = null;
		// Debugger first gets an empty result for this BAPI and is then updated after every
		// attempt.
		Debugger.setBAPI(new BAPIReturn(function.getName(), "", "", 0, 0));

		for (int retry = 1; retry <= retries; retry++) {
			try {
				function.execute(destination);
			} catch (Exception exception) {
				// Execution errors are recorded with code -1 so the result counts as failed.
				Debugger.setBAPI(new BAPIReturn(function.getName(), exception.getMessage(), "", -1, retry));
				Tracer.warn(orderRunMsg + "Destination: " + destination.getDestinationName() + ". Execute BAPI '" + function.getName() + "' was failed at the " + retry + " time. After exception: " + exception.getMessage() + ". Sleeping for " + ConnectionHelper.JCO_RETRY_INTERVAL + " seconds");
				checkRetry(function, retry, retries, exception, orderno, runno);
				// checkRetry returns only when another attempt remains; on the last one it throws.
				continue;
			}

			BAPIret = checkRetrieve(function, retry);
			Debugger.setBAPI(BAPIret);
			// A RETURN of failure type that was not ignored is retried like an exception, wrapped
			// in a CmSapException carrying its number and message.
			if (BAPIret.isFailed() && !BAPIret.isIgnore()) {
				Tracer.warn(orderRunMsg + " Destination: " + destination.getDestinationName() + ". Execute BAPI '" + function.getName() + "' was failed at the " + retry + " time. After failure [" + BAPIret.getCode() + "]: " + BAPIret.getMessage() + ". Sleeping for " + ConnectionHelper.JCO_RETRY_INTERVAL + " seconds");
				checkRetry(function, retry, retries, new CmSapException(BAPIret.getCode(), BAPIret.getMessage()), orderno, runno);
			} else break;
		}
		// The loop ends only through break, since checkRetry throws on the final attempt, so
		// BAPIret here is the accepted result of the last execution.
		if (Tracer.isLevelHigherThen(Tracer.LEVEL.INFO))
			Tracer.debug(orderRunMsg + "<<" + destination.getDestinationName() + "<< " + BAPIret + ": " + function.toXML());
		else {
			if (function.getExportParameterList() != null)
				if (BAPIret.isIgnore())
					Tracer.warn(orderRunMsg + "<<" + destination.getDestinationName() + "<< " + BAPIret + ": " + function.getExportParameterList().toXML());
				else
					Tracer.info(orderRunMsg + "<<" + destination.getDestinationName() + "<< " + BAPIret + ": " + function.getExportParameterList().toXML());

            else {
                Tracer.info(orderRunMsg + "<<" + destination.getDestinationName() + "<< " + BAPIret);
            }
        }

		// Ignored results count as not failed here, so their tables are printed too.
		if (!BAPIret.isFailed()) TableHelper.printTable(function);
	}

	/**
	 * Before the last attempt it sleeps and returns so the caller loops again; an interrupt ends
	 * the wait early but still returns. On the last attempt, an exception configured as silent for
	 * the BAPI is replaced by a CmSapException with code 0, and anything else is rethrown
	 * unchanged.
	 */
	private static void checkRetry(final JCoFunction function, int retry, int retries, Exception exception, String orderno, String runno) throws Exception {
        String orderRunMsg = "";
        if (orderno != null && runno != null && orderno.length() > 0 && runno.length() > 0){
            orderRunMsg = String.format(ORDERNO_RUNNO_LOG_FORMAT, orderno, runno);
        }
		if (retry < retries) {
			try {
				Thread.sleep(ConnectionHelper.JCO_RETRY_INTERVAL * ConnectionHelper.SECOND_MILS);
			} catch (InterruptedException ex) {
				Tracer.warn("Stop waiting to next try: " + ex.getMessage());
				return;
			}
			Tracer.warn(orderRunMsg + "Trying again [" + (retry+1) + "/" + retries + "] execute BAPI " + function.getName());
			return;
		}
		if (BAPIExecute.isSilentException(function.getName(), exception)) {
			Tracer.info(orderRunMsg + "Ignore BAPI '" + function.getName() + "' for silent (text) exception");
			Tracer.info(orderRunMsg + "message: " + exception.getMessage());
			throw new CmSapException(0, exception.getMessage());
		}
		Tracer.error(orderRunMsg + "Execute BAPI '" + function.getName() + "' was failed at the last time");
		throw exception;
	}

	/**
	 * Reads the first RETURN structure among the export parameters, otherwise the first row of a
	 * non-empty RETURN table; if neither is found, an empty success result is returned. When a
	 * failure's number is listed as ignorable for the BAPI, the TYPE in the function's own data is
	 * cleared too, so later readers of the function also see no error.
	 */
	private static BAPIReturn checkRetrieve(final JCoFunction function, int retry) throws Exception {
		if (function.getExportParameterList() != null) {
			JCoFieldIterator iterator = function.getExportParameterList().getFieldIterator();

			while (iterator.hasNextField()) {
				JCoField field = iterator.nextField();

				if (field.isStructure() && BAPIRET2_KEY.equals(field.getName())) {
					BAPIReturn BAPIRet = new BAPIReturn(function.getName(), field.getStructure().getString(BAPIRET2_MESSAGE_KEY), field.getStructure().getString(BAPIRET2_TYPE_KEY), field.getStructure().getInt(BAPIRET2_NUMBER_KEY), retry);
					if (BAPIRet.isFailed() && BAPIRet.isCodeIgnore()) {
						field.getStructure().setValue(BAPIRET2_TYPE_KEY, "");
						BAPIRet.setIgnore();
					}
					return BAPIRet;
				}
			}
		}

		if (function.getTableParameterList() != null) {
			JCoFieldIterator iterator = function.getTableParameterList().getFieldIterator();

			while (iterator.hasNextField()) {
				JCoField field = iterator.nextField();

				if (field.isTable() && BAPIRET2_KEY.equals(field.getName())) {
					JCoTable table = field.getTable();
					// The table is used when it has rows; the cursor is then moved to row 0 before
					// reading.
					if (table.getNumRows() > 0) {
						table.setRow(0);
						BAPIReturn BAPIRet = new BAPIReturn(function.getName(), table.getString(BAPIRET2_MESSAGE_KEY), table.getString(BAPIRET2_TYPE_KEY), table.getInt(BAPIRET2_NUMBER_KEY), retry);
						if (BAPIRet.isFailed() && BAPIRet.isCodeIgnore()) {
							table.setValue(BAPIRET2_TYPE_KEY, "");
							BAPIRet.setIgnore();
						}
						return BAPIRet;
					}
				}
			}
		}
		return new BAPIReturn(function.getName(), "", "", 0, retry);
	}
}
