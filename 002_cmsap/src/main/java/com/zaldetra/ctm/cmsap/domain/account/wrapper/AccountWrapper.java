/*
 * Holds one SAP account's settings together with a per-account thread pool and a count of
 * in-flight connection requests, and turns the account into JCo destination properties. A static
 * initializer maps each XML element or attribute name of Account to its getter and setter.
 * setMethodValue uses that map to fill an account by name, and accountsCompare uses it to detect
 * changed values. connect raises the count, then under the lock builds a LiveConnection, logs in
 * and may set the audit level; disconnect logs out and lowers the count. dismantling waits for the
 * count to reach zero before shutdown stops the pool.
 */
package com.zaldetra.ctm.cmsap.domain.account.wrapper;

import com.zaldetra.ctm.cmsap.InitActions;
import com.zaldetra.ctm.cmsap.data.Account;
import com.zaldetra.ctm.cmsap.domain.account.AccountManager;
import com.zaldetra.ctm.cmsap.domain.account.LiveConnection;
import com.zaldetra.ctm.cmsap.encryption.EncryptionManager;
import com.zaldetra.ctm.cmsap.exe.CTMAgent;
import com.zaldetra.ctm.cmsap.exe.Configuration;
import com.zaldetra.ctm.cmsap.exe.Debug.Debugger;
import com.zaldetra.ctm.cmsap.jco_layer.ConnectionHelper;
import com.zaldetra.ctm.cmsap.util.Tracer;
import com.sap.conn.jco.ext.DestinationDataProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * This class wraps the Account class.
 */
public class AccountWrapper implements Comparable
{
    /**
     * Key under which getConnectionProp stores the response timeout; it is this class's own key,
     * not a DestinationDataProvider constant.
     */
    public static final String SAP_RESPONSE_TIMEOUT = "SAP_RESPONSE_TIMEOUT";
    /**
     * Property name that setMethodValue treats as the password; the value passed with it is
     * expected in locally encrypted form.
     */
    public static final String PASSWORD_KEY = "SAPR3-PASSWD";

    /////////////////////////////////////////////////////////////////// C'tors
    public AccountWrapper(final Account account)
    {
        // THREADS_PER_ACCOUNT is static, so each construction resets it to 10 and rereads the
        // config for every account at once. A non-numeric value makes parseInt throw, and the
        // catch restores 10.
        AccountManager.THREADS_PER_ACCOUNT = 10;
        try
        {
            String threadsperAcc = CTMAgent.getConfigParameter("THREADS_PER_ACCOUNT", false);
            Tracer.info("THREADS_PER_ACCOUNT in SAP.dat is set to: " + threadsperAcc);
            if (threadsperAcc != null)
            {
                AccountManager.THREADS_PER_ACCOUNT = Integer.parseInt(threadsperAcc);
            }
        }
        catch (Exception e)
        {
            AccountManager.THREADS_PER_ACCOUNT = 10;
        }

        // A positive count gives a fixed pool of that size, e.g. "4" gives four threads. Zero or a
        // negative value gives an unbounded cached pool instead.
        if (AccountManager.THREADS_PER_ACCOUNT > 0)
        {
            this._threadsPool = Executors.newFixedThreadPool(AccountManager.THREADS_PER_ACCOUNT);
            Tracer.info("Created new fixed thread pool with (" + AccountManager.THREADS_PER_ACCOUNT + ") threads for account: " + account.getAccountName());
        }
        else
        {
            this._threadsPool = Executors.newCachedThreadPool();
            Tracer.info("Created new cached thread pool for account: " + account.getAccountName());
        }
        // update sets the account, interface, version, timeout and timestamp, so a new wrapper
        // ends up in the same state as one refreshed later.
        update(account);
    }

    /**
     * Name, client, user, password and language are required, and a null one throws an Exception
     * naming the missing property. Every other value is copied only when non-null, since
     * Properties rejects null values.
     */
    public static Properties getConnectionProp(final Account account) throws Exception
    {
        Properties connectProperties = new Properties();
        // Account name
        if (account.getAccountName() == null)
        {
            throw new Exception("Account name is missing");
        }

        if (account.getSAPR3ASHOST() != null)
        {
            connectProperties.setProperty(DestinationDataProvider.JCO_ASHOST, account.getSAPR3ASHOST());
        }
        if (account.getSAPR3SYSNR() != null)
        {
            connectProperties.setProperty(DestinationDataProvider.JCO_SYSNR, account.getSAPR3SYSNR());
        }

        if (account.getSAPR3CLIENT() == null)
        {
            throw new Exception("Client property is missing for account " + account.getAccountName());
        }
        connectProperties.setProperty(DestinationDataProvider.JCO_CLIENT, account.getSAPR3CLIENT());

        if (account.getSAPR3USER() == null)
        {
            throw new Exception("User property is missing for account " + account.getAccountName());
        }

        connectProperties.setProperty(DestinationDataProvider.JCO_USER, account.getSAPR3USER());

        if (account.getSAPR3PASSWD() == null)
        {
            throw new Exception("Password property is missing for account " + account.getAccountName());
        }

        connectProperties.setProperty(DestinationDataProvider.JCO_PASSWD, account.getSAPR3PASSWD());
        if (account.getSAPR3LANG() == null)
        {
            throw new Exception("Language property is missing for account " + account.getAccountName());
        }

        connectProperties.setProperty(DestinationDataProvider.JCO_LANG, account.getSAPR3LANG());


        // A language found in the code page table gets its mapped code page, but only when the
        // agent is i18n enabled; otherwise no code page is set and only a warning is logged. A
        // language not in the table, or a table that is null, gets E_CODEPAGE.
        String language = account.getSAPR3LANG();
        if (_codePages != null && _codePages.containsKey(language))
        {
            if (CTMAgent.isI18nDefined())
            {
                String codepage = (String) _codePages.get(language);
                connectProperties.setProperty(DestinationDataProvider.JCO_CODEPAGE, codepage);
                Tracer.info("Account language is " + language + ". Codepage is set to " + codepage);
            }
            else
            {
                Tracer.warn("Account language is set to CJK (" + language + "), but Agent is not CJK enabled");
            }
        }
        else
        {
            connectProperties.setProperty(DestinationDataProvider.JCO_CODEPAGE, E_CODEPAGE);
            Tracer.info("Account language is " + language + ". Codepage is set to " + E_CODEPAGE);
        }
        // R3 Name
        if (account.getSAPR3R3NAME() != null)
        {
            connectProperties.setProperty(DestinationDataProvider.JCO_R3NAME, account.getSAPR3R3NAME());
        }
        //Message Server
        if (account.getSAPR3MSHOST() != null)
        {

            connectProperties.setProperty(DestinationDataProvider.JCO_MSHOST, account.getSAPR3MSHOST());
        }
        //Group
        if (account.getSAPR3GROUP() != null)
        {
            connectProperties.setProperty(DestinationDataProvider.JCO_GROUP, account.getSAPR3GROUP());
        }
        //quality of protection
        if (account.getSNCQOP() != null)
        {
            connectProperties.setProperty(DestinationDataProvider.JCO_SNC_QOP, account.getSNCQOP());
        }
        //jco.client.snc_myname
        if (account.getSNCMYNAME() != null)
        {
            connectProperties.setProperty(DestinationDataProvider.JCO_SNC_MYNAME, account.getSNCMYNAME());
        }
        // jco.client.snc_mode
        if (account.getSNCMODE() != null)
        {
            connectProperties.setProperty(DestinationDataProvider.JCO_SNC_MODE, account.getSNCMODE());
        }
        //jco.client.snc_lib
        if (account.getSNCLIB() != null)
        {
            connectProperties.setProperty(DestinationDataProvider.JCO_SNC_LIBRARY, account.getSNCLIB());
        }

        // The SNC partner name also pulls in the SSO setting from the global Configuration, which
        // is added only when it is non-null.
        if (account.getSNCPARTNERNAME() != null)
        {
            connectProperties.setProperty(DestinationDataProvider.JCO_SNC_PARTNERNAME, account.getSNCPARTNERNAME());
            String sncSso = Configuration.getConfiguration().getSncSso();
            Tracer.info("SNC_SSO : " + sncSso);
            if (sncSso!=null)
            {
                connectProperties.setProperty(DestinationDataProvider.JCO_SNC_SSO, sncSso);
            }
        }


        // The timeout is converted with String.valueOf and stored under SAP_RESPONSE_TIMEOUT
        // alongside the JCo keys.
        if (account.getSAPRESPONSETIMEOUT() != null)
        {
            connectProperties.setProperty(SAP_RESPONSE_TIMEOUT, String.valueOf(account.getSAPRESPONSETIMEOUT()));
        }
        Tracer.info("ROUTER: "  + account.getROUTER());
        // Unlike the other optional values, the router is also skipped when it is an empty string.
        if (account.getROUTER() != null && !account.getROUTER().isEmpty())
        {
            connectProperties.setProperty(DestinationDataProvider.JCO_SAPROUTER, account.getROUTER());
        }
        return connectProperties;
    }

    /**
     * Sets one Account property by its XML name, e.g. "SAPR3-PASSWD". Returns false for an unknown
     * name or a failed password decryption, and true once the setter has run. Exceptions from the
     * reflective lookup or call reach the caller.
     */
    public static boolean setMethodValue(final Account account, final String function, String value) throws Exception
    {
        if (PASSWORD_KEY.equals(function))
        {
            try
            {
                EncryptionManager _encryptionManager = (EncryptionManager)InitActions.getSpringAppContext().getBean("encryptionManager");

                // The encrypted value is stored before decryption is attempted, so it is kept
                // under the account name even when decryption then fails and false is returned.
                _origPasswords.put(account.getAccountName(), value);
                value = _encryptionManager.decryptLocalEncryptionWithRecovery(value);
            }
            catch (Exception e)
            {
                Tracer.info("Could not decrypt password: " + e.getMessage());
                return false;
            }
        }

        // The map is empty when the static initializer could not resolve every accessor, and every
        // name is then rejected here.
        Method tempMethod = _setMethods.get(function);
        if (tempMethod == null)
        {
            Tracer.debug("Skipping illegal: " + function);
            return false;
        }
        // The setter is looked up again with a String parameter, so a registered setter whose
        // field type is not String throws NoSuchMethodException to the caller.
        Method method = Account.class.getDeclaredMethod(tempMethod.getName(), String.class);
        method.invoke(account, value);
        return true;
    }

    // ///////////////////////////////////////////////////////////////////// Methods
    public void update(final Account account)
    {
        // setInterface and setTimeout ignore null input, so a refreshed account without an XBP
        // version or timeout keeps the earlier interface, version and timeout.
        this._account = account;
        setInterface(account.getXBPVERSION());
        setTimeout(account.getSAPRESPONSETIMEOUT());
        // Records the local time of day only (e.g. "14:05:09"), with no date.
        _timeUpdated = new SimpleDateFormat("HH:mm:ss").format(new Date());

        Tracer.debug("Account " + _account.getAccountName() + " updated");
    }

    public LiveConnection connect() throws Exception
    {
        // Used when there is no order or run number; both are passed to login as empty strings.
        return connect("","");
    }

    public LiveConnection connect(String ordrno, String runno) throws Exception
    {
        Tracer.debug("Waiting for available connection");
        LiveConnection liveConnection = null;
        // The count is raised before waiting for the lock, so it covers requests still queued for
        // login as well as open connections.
        int raised = _counter.incrementAndGet();
        Tracer.info("Increasing connections counter for '" + this._account.getAccountName() + "'. Counter is: " + raised + "/" + AccountManager.THREADS_PER_ACCOUNT);
        Tracer.debug("try to acquire lock");
        // Polls in 50 ms steps with no overall limit until the lock is free.
        while (!_lock.tryLock(50, TimeUnit.MILLISECONDS))
        {

        }
        Tracer.debug("lock acquired.");
        try
        {
            // Connection creation, login and audit setup all run under the lock, so only one login
            // per wrapper proceeds at a time.
            liveConnection = new LiveConnection(this);
            Tracer.info("Connection completed for '" + this._account.getAccountName() + "'");
            ConnectionHelper.login(liveConnection.getDestination(), liveConnection.getLoginFunction(), liveConnection.getAccountWrapper().getInterface(),
                    liveConnection.getAccountWrapper().getVersion(), true, ordrno, runno);
            Tracer.info("Login completed for '" + this._account.getAccountName() + "'");
            Tracer.info("auditlevel = " + AccountManager.get_auditLevel());
            // The audit level is applied only when it is above zero.
            if (new Integer(AccountManager.get_auditLevel()) > 0)
            {
                // Security audit logging
                ConnectionHelper.auditLevel(liveConnection.getDestination(), liveConnection.getAuditLevelFunction(), AccountManager.get_auditLevel());
                Tracer.info("Setting audit level completed for '" + this._account.getAccountName() + "'");
            }
        }
        catch (Exception ex)
        {
            // no connection to disconnect: the request no longer counts
            _counter.decrementAndGet();
            throw ex;
        }
        finally
        {
            Tracer.debug("unlock");
            _lock.unlock();
        }
        // Reached only on success; the debugger is told about the wrapper after the lock has been
        // released.
        Debugger.updateAccount(liveConnection.getAccountWrapper());
        return liveConnection;
    }

    /**
     * A null connection returns at once and leaves the count unchanged. A failed logout is only
     * logged, so the count is still lowered.
     */
    public void disconnect(LiveConnection liveConnection) throws Exception
    {
        Tracer.debug("Disconnecting '" + liveConnection + "'");
        if (liveConnection == null)
        {
            Tracer.info("Live Connection is null, nothing to do");
            return;
        }
        try
        {
            ConnectionHelper.logout(liveConnection.getDestination(), liveConnection.getLogoutFunction(), liveConnection.getAccountWrapper().getInterface(), true);
        }
        catch (Exception ex)
        {
            Tracer.warn("login step was not completed properly: " + ex.getMessage());
        }
        int counter;

        Tracer.debug("try to acquire lock");
        while (!_lock.tryLock(50, TimeUnit.MILLISECONDS))
        {

        }
        try
        {
            counter = _counter.decrementAndGet();
            // Clamps at zero; e.g. an extra disconnect that drops the count to -1 resets it to 0
            // and logs 0.
            if (counter < 0)
            {
                _counter.set(counter = 0);
            }
        }
        finally
        {
            _lock.unlock();
        }
        Tracer.info("Connection '" + liveConnection + "' removed for account '" + this._account.getAccountName() + "'. Counter is: " + counter + "/" + AccountManager.THREADS_PER_ACCOUNT);

        try
        {
            AccountWrapper wrapper = liveConnection.getAccountWrapper();
            // Clearing the parameter only affects this method's local reference.
            liveConnection = null;
            Debugger.updateAccount(wrapper);
        }
        catch (Exception ex)
        {
            Tracer.info(ex.getMessage());
        }
    }

    ////////////////////////////////////////////////////////////////////// private methods
    private void setInterface(String interfaceVersion)
    {
        // The first three characters become the interface and the fourth and fifth form the
        // version with a dot, e.g. "ABC12" gives "ABC" and "1.2". Strings shorter than five
        // characters throw StringIndexOutOfBoundsException.
        if (interfaceVersion != null)
        {
            _interface = interfaceVersion.substring(0, 3);
            _version = interfaceVersion.substring(3, 4) + "." + interfaceVersion.substring(4, 5);
        }
    }

    /**
     * Blocks until the request count drops to zero or below, rereading it under the lock. Once any
     * request is pending, the loop sleeps RECYCLE_SLEEP after each read, so it waits at least one
     * full interval. An interrupted sleep is logged and the loop keeps waiting.
     */
    public void dismantling() throws Exception
    {
        int threads = 0;

        Tracer.debug("try to acquire lock");
        while (!_lock.tryLock(50, TimeUnit.MILLISECONDS))
        {

        }
        try
        {
            threads = _counter.get();
        }
        finally
        {
            _lock.unlock();
        }


        while (threads > 0)
        {
            Tracer.debug("try to acquire lock");
            while (!_lock.tryLock(50, TimeUnit.MILLISECONDS))
            {

            }
            try
            {
                threads = _counter.get();
            }
            finally
            {
                _lock.unlock();
            }

            Tracer.info("Account '" + _account.getAccountName() + "' is waiting for " + threads + " requests to end");
            try
            {
                Thread.sleep(RECYCLE_SLEEP);
            }
            catch (InterruptedException ex)
            {
                Tracer.error("Sleep failed: ", ex);
            }
        }
        Tracer.info("Account '" + _account.getAccountName() + "' has no requests for wait");

    }

    /**
     * Stops the pool from taking new tasks without waiting for running ones. The reference is
     * dropped, so getThreadPool returns null afterwards and getTimeUpdated returns null too.
     */
    public void shutdown() throws Exception
    {
        Tracer.debug("shutdown");
        Tracer.debug("try to acquire lock");
        while (!_lock.tryLock(50, TimeUnit.MILLISECONDS))
        {

        }
        try
        {
            _threadsPool.shutdown();
            _threadsPool = null;

            if (_counter.get() == 0)
            {
                _counter.set(0);
            }

            _timeUpdated = null;

            Tracer.info("Account '" + _account.getAccountName() + "' was shutdown");

        }
        finally
        {
            _lock.unlock();
        }
    }

    // ///////////////////////////////////////////////////////////////////// Getter/Setters
    public String getName()
    {
        return _account.getAccountName();
    }

    public String getInterface()
    {
        return _interface;
    }

    public String getVersion()
    {
        return _version;
    }

    /**
     * A null or empty value keeps the previous timeout; a non-numeric one throws
     * NumberFormatException out of update.
     */
    public void setTimeout(String time)
    {
        if (time != null && time.length() > 0)
        {
            _timeout = Integer.valueOf(time);
        }
    }

    public int getTimeout()
    {
        return _timeout;
    }

    public Account getAccount()
    {
        return _account;
    }

    public ExecutorService getThreadPool()
    {
        return _threadsPool;
    }

    public String getMainConnectionName()
    {
        return "";
    }

    /**
     * The count runs from the start of connect until the matching disconnect, so it includes
     * requests still waiting for the lock.
     */
    public int getNoOfLiveConnection()
    {
        synchronized (this)
        {
            return _counter.get();
        }
    }

    public String getTimeUpdated()
    {
        return _timeUpdated;
    }


    // ///////////////////////////////////////////////////////////////// Private Members
    private final AtomicInteger _counter = new AtomicInteger();
    /**
     * Path of the agent's local encryption key, set by the static initializer; it stays null if
     * the bean lookup there fails.
     */
    public static String _EncKey = null;
    /**
     * Milliseconds between the count checks in dismantling.
     */
    private final static int RECYCLE_SLEEP = 5000;
    private Account _account;
    /**
     * Encrypted passwords by account name, shared by all wrappers; setMethodValue fills it and the
     * encrypted-password accessors read and replace entries.
     */
    private static Map<String, String> _origPasswords = new ConcurrentHashMap<String, String>();
    /**
     * Must be set through setRequestDsect before getRequestDsect is called.
     */
    private Properties _requestDsect = null;
    /**
     * Guards connection setup, the count updates in disconnect, the reads in dismantling and the
     * pool shutdown.
     */
    private Lock _lock = new ReentrantLock();
    private String _timeUpdated = null;


    private String _interface;
    private String _version;
    private int _timeout = 0;
    private ExecutorService _threadsPool;
    private String _SAPR3System;
    private String _SAPR3IP;
    private String _SAPR3Release;
    /**
     * Language-to-code-page table loaded once by the static initializer; getConnectionProp treats
     * null as having no entries.
     */
    private static Properties _codePages = null;
    private static final String E_CODEPAGE = "1100";

    /**
     * Getters keyed by the XML element or attribute name of each Account field, iterated by
     * accountsCompare.
     */
    private static Map<String, Method> _getMethods = new ConcurrentHashMap<String, Method>();
    /**
     * Setters keyed the same way and looked up by setMethodValue.
     */
    private static Map<String, Method> _setMethods = new ConcurrentHashMap<String, Method>();

    static
    {
        Tracer.debug("load all get/set methods");
        String methodName = null;
        try
        {
            for (final Field field : Account.class.getDeclaredFields())
            {
                XmlElement annotation = field.getAnnotation(XmlElement.class);
                String name;
                if (annotation != null)
                {
                    name = annotation.name();
                }
                else
                {
                    name = field.getAnnotation(XmlAttribute.class).name();
                }

                methodName = "get" + name.replace("-", "").replace("_", "");
                Method method = Account.class.getMethod(methodName);
                _getMethods.put(name, method);

                methodName = "set" + name.replace("-", "").replace("_", "");
                method = Account.class.getMethod(methodName, field.getType());
                _setMethods.put(name, method);
            }
        }
        catch (NoSuchMethodException e)
        {
            Tracer.error("Can't explore all get/set methods", e);
            _getMethods.clear();
            _setMethods.clear();
        }
        // Code pages are loaded even when the accessor scan failed.
        _codePages = CTMAgent.loadCodePage();

        try
        {
            // The encryption manager comes from the Spring context; any failure is only logged.
            EncryptionManager _encryptionManager = (EncryptionManager) InitActions.getSpringAppContext().getBean("encryptionManager");
            _EncKey = _encryptionManager.getAgentLocalKeyPath().toString();
        }
        catch (Exception e)
        {
            Tracer.info("Error getting local encyption key" + e.getMessage());
        }
    }

    /**
     * Returns 1 at the first getter whose values differ and 0 when all match; nulls on both sides
     * count as equal. E.g. a stored client "100" against a new "200" gives 1. A getter that fails
     * or returns a non-String is logged and skipped. Map iteration order is unspecified, so which
     * of several changes is logged can vary.
     */
    public int accountsCompare(final Account account)
    {
        Tracer.debug("accountsCompare");
        for (Method method : _getMethods.values())
        {
            try
            {
                String val1 = (String) method.invoke(_account);
                String val2 = (String) method.invoke(account);
                if (val1 != null && !val1.equals(val2))
                {
                    Tracer.info("Parameter " + method.getName().substring(3) + " changed in account " + _account.getAccountName());
                    return 1;
                }
                else if (val1 == null && val2 != null)
                {
                    Tracer.info("Parameter " + method.getName().substring(3) + " changed in account " + _account.getAccountName());
                    return 1;
                }
            }

            catch (Exception ex)
            {
                Tracer.error("Comparing two account failed ", ex);
                continue;
            }
        }
        return 0;

    }

    @Override
    public int compareTo(Object obj)
    {
        // Serves as change detection rather than ordering: it is 0 for equal settings and 1
        // otherwise, never negative. An argument that is not an AccountWrapper throws
        // ClassCastException.
        return this.accountsCompare(((AccountWrapper) obj).getAccount());
    }

    public void setRequestDsect(Properties dsectProps)
    {
        this._requestDsect = dsectProps;
    }

    /**
     * Throws when no request dsect has been set yet.
     */
    public Properties getRequestDsect() throws Exception
    {
        if (this._requestDsect == null)
        {
            throw new Exception("Request dsect must be set to the account wrapper before calling this function");
        }
        else
        {
            return this._requestDsect;
        }
    }

    public void setSAPR3System(String SAPR3System)
    {
        this._SAPR3System = SAPR3System;
    }

    public void setSAPR3IP(String SAPR3IP)
    {
        this._SAPR3IP = SAPR3IP;
    }

    public void setSAPR3Release(String SAPR3Release)
    {
        this._SAPR3Release = SAPR3Release;
    }

    public String getSAPR3System()
    {
        return _SAPR3System;
    }

    public String getSAPR3IP()
    {
        return _SAPR3IP;
    }

    public String getSAPR3Release()
    {
        return _SAPR3Release;
    }

    public void setEncryptedSAPR3PASSWD(String newEncPass)
    {
        // replace changes only an existing entry, so nothing is stored for an account whose
        // password never passed through setMethodValue.
        _origPasswords.replace(this._account.getAccountName(), newEncPass);
    }

    public String getEncryptedSAPR3PASSWD()
    {
        return _origPasswords.get(_account.getAccountName());
    }

    public String getSAPR3PASSWD()
    {
        // Returns the value held in the Account, which after setMethodValue is the decrypted
        // password.
        return _account.getSAPR3PASSWD();
    }

    public void setSAPR3PASSWD(String SAPR3Pass)
    {
        _account.setSAPR3PASSWD(SAPR3Pass);
    }

}
