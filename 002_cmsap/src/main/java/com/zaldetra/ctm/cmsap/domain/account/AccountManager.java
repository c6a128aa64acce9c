/*
 * Keeps a process-wide map from account name to AccountWrapper, built from the accounts file that
 * IniReaderHelper reads and kept in step with it. The static initializer runs three steps in
 * order: it obtains the encryption manager, runs a first refresh, then does a one-time rewrite of
 * stored passwords to AES. The order matters because the refresh dereferences the encryption
 * manager and the upgrade walks the wrappers the refresh loaded. refreshAccountsTask can be called
 * repeatedly and reloads only when the file, the audit level or the key path changed. When an
 * account is missing, getAccountWrapper fetches its data from the server and retries the file
 * load.
 */
package com.zaldetra.ctm.cmsap.domain.account;

import com.zaldetra.ctm.cmsap.InitActions;
import com.zaldetra.ctm.cmsap.data.Account;
import com.zaldetra.ctm.cmsap.domain.account.ccp.CcpBase;
import com.zaldetra.ctm.cmsap.domain.account.ccp.GetCpDataServerCommand;
import com.zaldetra.ctm.cmsap.domain.account.read.IniReaderHelper;
import com.zaldetra.ctm.cmsap.domain.account.wrapper.AccountWrapper;
import com.zaldetra.ctm.cmsap.encryption.AgentEncryptionType;
import com.zaldetra.ctm.cmsap.encryption.EncryptionManager;
import com.zaldetra.ctm.cmsap.exe.CTMAgent;
import com.zaldetra.ctm.cmsap.exe.Debug.Debugger;
import com.zaldetra.ctm.cmsap.jco_layer.ConnectionHelper;
import com.zaldetra.ctm.cmsap.util.FileUtils;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class AccountManager
{
	
	/**
	 * Number of reload-and-lookup attempts getAccountWrapper makes after fetching a missing
	 * account's data from the server.
	 */
	private static final int GET_WRAPPER_RETRIES = 5;
	/**
	 * Last-modified time of the accounts file at the last completed reload; starting at 0 makes
	 * the first refresh load whenever the file has a positive modification time.
	 */
	private static long _timeStamp = 0;
	/**
	 * Audit level in effect for the loaded wrappers; a different value from CTMAgent forces every
	 * wrapper to be rebuilt.
	 */
	private static String _auditLevel = "";
	public static String get_auditLevel()
	{
		return _auditLevel;
	}

	public static void set_auditLevel(String auditLevel)
	{
		_auditLevel = auditLevel;
	}
	/**
	 * Live wrappers keyed by account name; a concurrent map, so getAccounts readers and lookups
	 * can run while a refresh replaces entries.
	 */
	private static Map<String, AccountWrapper> _accountWrappers = new ConcurrentHashMap<String, AccountWrapper>();
	private static EncryptionManager _encryptionManager;
	public static int THREADS_PER_ACCOUNT = 20;
	public static int ACCOUNTS_TIMER = 60;
	
	static
	{
		setEncryptionManager();
		refreshAccountsTask();
		try
		{
			upgradeAccountsToAes();
		}catch(Exception e){
			Tracer.info("Error in upgradeAccountsToAes: " + e.getMessage());
			// Rethrown as unchecked so a failed upgrade fails class initialization and
			// AccountManager cannot be used.
			throw new RuntimeException("Exception! Error in upgradeAccountsToAes: " + e.getMessage());
		}
	}
	
	public AccountManager()
	{
	}

	public static void setEncryptionManager() {
		Tracer.info("setEncryptionManager");
		// Only the first call fetches the bean from the Spring context; later calls keep the
		// instance already set.
		if (_encryptionManager == null) {
			Tracer.info("force getBean");
			_encryptionManager = (EncryptionManager) InitActions.getSpringAppContext().getBean("encryptionManager");
			// getAccountWrapper caches profiles fetched with ctmgetccp before any ccp command ran
			CcpBase.setEm(_encryptionManager);
			Tracer.info("encryptionManager: " + _encryptionManager);
		}
	}
	
	/**
	 * Dismantles each wrapper (when asked) and then shuts it down, catching errors per wrapper so
	 * one failing account does not stop the rest; the map is emptied only after all were tried.
	 */
	public static synchronized void shutDown(boolean dismantling)
	{
		for (Map.Entry<String, AccountWrapper> entry: _accountWrappers.entrySet())
		{
			AccountWrapper wrapper = entry.getValue();
			if (dismantling)
			{
				try 
				{
					wrapper.dismantling();
				}
				catch (Exception e)
				{
					Tracer.warn("Error when dismantling: " + e.getMessage());
				}
			}

			try 
			{
				wrapper.shutdown();
			}
			catch (Exception e)
			{
				Tracer.warn("Error when shutdown: " + e.getMessage());
			}
		}
		
		_accountWrappers.clear();
		Tracer.info("All accounts were shutdown");
	}

	/**
	 * This method is in charge of checking whether the accounts file was modified and if so to reload it  
	 */
	public static synchronized void refreshAccountsTask()
	{
		Tracer.info("Begin refreshAccountsTask");
		try
		{
			// File.lastModified returns 0 for a missing file, so a missing file never triggers a
			// reload by itself.
			long lastTime = new File(CTMAgent.getAccountFile()).lastModified();
			boolean updateAnyWay = false;
			String auditLeveL = CTMAgent.getAuditLevel();
			if (_auditLevel.compareTo(auditLeveL)!=0)  {
				_auditLevel = auditLeveL;
				Tracer.info("AuditLevel was changed, update all accounts -->" + _auditLevel);
				updateAnyWay = true; 
			}
			// A change of the local key path is recorded in AccountWrapper._EncKey and, like an
			// audit level change, forces every wrapper to be replaced.
			String currentLocalKey = _encryptionManager.getAgentLocalKeyPath().toString();
			if(!AccountWrapper._EncKey.equals(currentLocalKey)){
				AccountWrapper._EncKey = currentLocalKey;
				Tracer.info("key was changed, update all accounts");
				updateAnyWay = true; 
			}
			
			// Example: a file modified at 1000 with _timeStamp 900 reloads; with both at 1000 and
			// no audit or key change, nothing happens.
			if (lastTime > _timeStamp || updateAnyWay)
			{
				//Read all accounts from file
				ConcurrentHashMap<String, Account> accountsOnFile = IniReaderHelper.load();
	
				//Add new accounts (wrappers) or update existing accounts (wrappers) if account configuration changed in file
				for (Map.Entry<String, Account> entryFromFile : accountsOnFile.entrySet())
				{
					// A fresh wrapper is built for every file entry and compared with the one in
					// memory; when they differ the in-memory object is replaced, not updated, so
					// callers holding the old wrapper keep it.
					AccountWrapper fileWrapper = new AccountWrapper(entryFromFile.getValue());
				
					//Retrieve the account from the memory
					Tracer.info("Getting memoryWrapper");
					AccountWrapper memoryWrapper = _accountWrappers.get(entryFromFile.getKey());
					if (memoryWrapper == null)
					{
						Tracer.info("New account: " + fileWrapper.getName());
						_accountWrappers.put(fileWrapper.getName(), fileWrapper);
						Tracer.info("Account '" + fileWrapper.getName() + "' added");
					}
					else if (fileWrapper.compareTo(memoryWrapper) != 0 || updateAnyWay)
					{
						Tracer.info("Updating account: " + fileWrapper.getName());
						_accountWrappers.put(fileWrapper.getName(), fileWrapper);
						Tracer.info("Account '" + memoryWrapper.getName() + "' updated");
					}
				}
				
				//Go over all the accounts and remove accounts that are not on the file (the user removed accounts from the file)
				Iterator<String> iterator = _accountWrappers.keySet().iterator();
				// Names present in memory but absent from the file are dropped only when their
				// wrapper has no live connections; wrappers still in use stay in the map and are
				// checked again the next time a reload runs.
				while (iterator.hasNext())
				{
					String memoryAccountName = iterator.next();
					if (! accountsOnFile.keySet().contains(memoryAccountName))
					{
						AccountWrapper wrapper = _accountWrappers.get(memoryAccountName);
						if (wrapper.getNoOfLiveConnection() == 0)
						{
							wrapper.shutdown();
							Debugger.updateAccount(wrapper);
							_accountWrappers.remove(memoryAccountName);
							Tracer.warn("Account '" + memoryAccountName + "' removed");
							//restart the iterator because the collection has changed
							iterator = _accountWrappers.keySet().iterator();
						}
						else 
						{
							Tracer.warn("Can't remove account " + memoryAccountName + " because its still being used");
						}
						// ConnectionHelper.removeDestination is called for the name whether or not
						// the wrapper was removed.
						ConnectionHelper.removeDestination(memoryAccountName);
					}
				}
				
				//Update the accounts file time stamp
				_timeStamp = lastTime;
			}
		}
		catch (Exception ex)
		{
			// On failure _timeStamp stays unchanged, so the next call retries the whole reload.
			Tracer.error("Failed to read the accounts file: ", ex);
		}
	}
	
	/**
	 * Returns the wrapper for accountName, or null if it is still missing after the server fetch
	 * and all retries. Synchronizes on this instance, so calls through the same AccountManager run
	 * one at a time, while the static refreshAccountsTask locks the class instead.
	 */
	public AccountWrapper getAccountWrapper(String accountName)
	{
		Tracer.info("Attempting to get account wrapper for account: " + accountName);

		AccountWrapper aw = null;
		synchronized (this)
		{
			Tracer.info("Enter synchronized block");
			
			// refresh lcp/ccp list
			try
			{
				Tracer.info("Refresh lcp/ccp list");
				IniReaderHelper.load();
			}
			catch (Exception e)
			{
				Tracer.info("Failed to get lcp/ccp list");
			}

			aw = _accountWrappers.get(accountName);
			if(aw == null)
			{
				Tracer.info("Failure in getAccountWrapper for " + accountName);
				Tracer.info("Try to get ccp data from the server with ctmgetccp util");
				// The time suffix gives each fallback its own cache file name; the file is deleted
				// after the retries only if writeCpDataToCache reported it was created.
				String ccpCacheFileName = CcpBase.getCcpFileName("getAccountWrapper_" + System.currentTimeMillis());
				boolean ccpFileCreated = false;
				try
				{
					ccpFileCreated = CcpBase.writeCpDataToCache(GetCpDataServerCommand.getCpData(accountName), ccpCacheFileName);
				}
				catch (Exception e)
				{
					Tracer.info("Failure in writeCpDataToCache");
					ccpFileCreated = false;
				}

				// try to put CCP into _accountWrappers
				for (int i = 1; i <= GET_WRAPPER_RETRIES; i++) 
				{
					Tracer.error("Attempt #" + i + " to set account wrapper for account: " + accountName );
					{
						try
						{
							//Read all accounts from file
							ConcurrentHashMap<String, Account> accountsOnFile = IniReaderHelper.load();
				
							//Add the requested account (wrapper) if it is found in the file
							for (Map.Entry<String, Account> entryFromFile : accountsOnFile.entrySet())
							{
								AccountWrapper fileWrapper = new AccountWrapper(entryFromFile.getValue());
							
								// Matching ignores case, and accountName is then switched to the
								// name as stored so the map lookup below uses the stored key; for
								// example, a request for "prod" that finds "PROD" stores and looks
								// up "PROD".
								if(fileWrapper.getName().equalsIgnoreCase(accountName))
								{
									Tracer.error("New account setting : " + fileWrapper.getName());
									_accountWrappers.put(fileWrapper.getName(), fileWrapper);
									accountName = fileWrapper.getName();
									Tracer.error("Account '" + fileWrapper.getName() + "' added");
									break;
								}
							}			
						}
						catch (Exception ex)
						{
							Tracer.error("Failed to read the accounts file: ", ex);
						}
					}
					aw = _accountWrappers.get(accountName);
					if (aw != null) {
						Tracer.error("Attempt #" + i + "  succeeded, got wrapper for account: " + accountName);
						break;
					}
					Tracer.error("Attempt #" + i +"  failed, got null");
				}
				
				if (ccpFileCreated)
				{
					Tracer.info("Deleting the ccp_cahce file (wrapper still remains in memory)");
					new File(ccpCacheFileName).delete();
				}
				
			}
			else {
				Tracer.info("Succeeded getting account wrapper");
			}
		}
		
		return aw;
	}
	
	/**
	 * Returns the map's live values view, so later refreshes show through to callers iterating it.
	 */
	public Collection<AccountWrapper> getAccounts()
	{
		Tracer.info("Attempting to get all account wrappers.");
		
		Collection<AccountWrapper> aws = null;
		synchronized (this) 
		{
			aws = _accountWrappers.values();
		}
		
		if(aws == null)
		{
			Tracer.info("Failure in getAccounts, got null!!!");
		}
		
		return aws;
	}
	
	/**
	 * Removes only the map entry; unlike a refresh, it neither shuts the wrapper down nor calls
	 * ConnectionHelper.
	 */
	public void removeAccountWrapper(String accountName)
	{
		Tracer.info("remove account " + accountName + " from accountWrappers collection");
		_accountWrappers.remove(accountName);
	}
	
	
	/**
	 * Keys the entry by ccpAccountName as given. An existing wrapper is updated in place through
	 * update, so holders of that object see the new settings; a new wrapper is added only when
	 * none exists.
	 */
	public static void updateCcpAccountWrapper(String ccpAccountName, Account account)
	{
		Tracer.debug("updateCcpAccountWrapper");
		AccountWrapper ac = _accountWrappers.get(ccpAccountName);
		if (ac != null)
		{
			Tracer.debug("account exists ");
			if (0 == ac.accountsCompare (account ))
			{
				Tracer.debug("No change made to account ");
			}
			else
			{
				Tracer.debug("account information changed - update account wrapper ");
				ac.update(account);
			}
			
		}
		else
		{
			Tracer.debug("Adding account");
			ac = new AccountWrapper(account);
			_accountWrappers.put(ccpAccountName, ac);
		}
	}
	
	/**
	 * Does nothing unless the agent encryption is AES256 or when the marker file in the SAP data
	 * path already exists; that marker is created at the end so the rewrite of sapacc.dat happens
	 * once.
	 */
	private static void upgradeAccountsToAes() throws Exception
	{
		Tracer.info("upgradeAccountsToAes");
		
		if (_encryptionManager.getAgentEncryption() != AgentEncryptionType.AES256) {
			Tracer.info("Accounts upgrade is not needed - agent's encryption is Blowfish");
			return;
		}

		
		File indicatorFileHandle = null;
		String origFileContent = ""; // to be restored, if exception.
		File accountsFilehandle = null; // to be restored, if exception.
		boolean wasDataReplaced = false;
		String backupAccountsFileName = null;
		
		try
		{
			final String UPDATE_ACCOUNTS_INDICATOR = "accounts_aes";
			final String BACKUP_AGENT_ACCOUNTS_FILE = "sapacc.dat.bkpBf";
			
			
			String indicatorFileName = CTMAgent.getPathFromSAPData(UPDATE_ACCOUNTS_INDICATOR);
			Tracer.debug("indicatorFileName path: " + indicatorFileName);
			indicatorFileHandle = new File(indicatorFileName);
			
			if(indicatorFileHandle.exists())
			{
				// Accounts were updated to AES - exit.
				Tracer.info("SAP accounts already updated");
				return;
			}
			
			// Update accounts file
			String accountsFileName = CTMAgent.getPathFromAgentData("sapacc.dat");
			accountsFilehandle = new File(accountsFileName);
			
			// Create a backup copy of the accounts file
			backupAccountsFileName = CTMAgent.getPathFromAgentData(BACKUP_AGENT_ACCOUNTS_FILE);
			File backupAccountsFilehandle = new File(backupAccountsFileName);
			
			// Files.copy fails if the target exists, so an existing backup is left as it is.
			if (!backupAccountsFilehandle.exists()) {
				Files.copy(accountsFilehandle.toPath(), backupAccountsFilehandle.toPath());
			}
			
			// update accounts file content
			String updatedContent = origFileContent = FileUtils.loadFileContent(accountsFilehandle);
			
			Collection<AccountWrapper> accounts = _accountWrappers.values();

			// For each loaded wrapper, the plaintext password is re-encrypted with local
			// encryption, and the first literal occurrence of its old encrypted text in the file
			// is replaced; Pattern.quote keeps that text from being read as a regex. The wrapper
			// also receives the new value.
			for (AccountWrapper acc : accounts) {
				String aesEncryptedPass = _encryptionManager.encryptWithLocalEncryption(acc.getSAPR3PASSWD());
				updatedContent = updatedContent.replaceFirst(Pattern.quote(acc.getEncryptedSAPR3PASSWD()), aesEncryptedPass);
				acc.setEncryptedSAPR3PASSWD(aesEncryptedPass);
				Tracer.info("Updated password for account: " + acc.getAccount().getAccountName() );
			}		
			
			Files.write(accountsFilehandle.toPath(), updatedContent.getBytes(), StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);		
			// Set only after the write succeeded, so the catch block restores the original content
			// only when the file was actually changed, for example when creating the marker file
			// fails.
			wasDataReplaced = true;
			
			
			// Create the indicator file so the upgrade is not repeated.
			Tracer.debug("Creating indicator file!");
			indicatorFileHandle.createNewFile();
		}catch (Exception e)
		{
			Tracer.info("Exception in update accounts to AES : " + e.getMessage());
			if (wasDataReplaced) {
				// restore original file
				try {
					Files.write(accountsFilehandle.toPath(), origFileContent.getBytes(), StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
				} catch (IOException e1) {
					Tracer.info("Could not restore original accounts file! Look for original data in DATA/sapacc.dat.bkpBf  " + e.getMessage());
					throw e1;
				}
			}

			
			// Reached only if no restore was needed or the restore succeeded; when the restore
			// fails, the backup is kept and the IOException propagates instead.
			Files.deleteIfExists(Paths.get(backupAccountsFileName));
			throw e;
		}
	}
}
