/*
 * Handles a key-change request whose ACTION property picks one step of re-encrypting the SAP
 * account passwords kept in the agent's data/sapacc.dat file. BACKUP copies that file to
 * cm/SAP/TEMP/sapaccBackup, DEPLOY encrypts every account password with a new AES key taken from
 * the ARGS property and rewrites the file in place, RESTORE copies the backup back and deletes it,
 * and CLEANUP deletes the backup, clears the encryption manager's stored encryption and refreshes
 * the accounts. Each step answers SUCCESS or FAIL in a REQUEST_RESULT element, and agents older
 * than 9.0.20 get SUCCESS with no work done. During DEPLOY, changeAccountsEncryption and
 * convertToAES share the encryption manager and the old-to-new password map through fields.
 */
package com.zaldetra.ctm.cmsap.agent_change_key;

import com.zaldetra.ctm.cmsap.InitActions;
import com.zaldetra.ctm.cmsap.data.Account;
import com.zaldetra.ctm.cmsap.data.ECSCM;
import com.zaldetra.ctm.cmsap.domain.account.AccountManager;
import com.zaldetra.ctm.cmsap.domain.account.read.IniReaderHelper;
import com.zaldetra.ctm.cmsap.domain.account.wrapper.AccountWrapper;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;
import com.zaldetra.ctm.cmsap.encryption.EncryptionManager;
import com.zaldetra.ctm.cmsap.exe.CTMAgent;
import com.zaldetra.ctm.cmsap.util.FileUtils;
import com.zaldetra.ctm.cmsap.util.Tracer;
import java.text.ParseException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

/**
 * Handles the Key changer command.
 *
 */
@CommandAnnotation(action = HandleKeyChangeCommand.Action)
public class HandleKeyChangeCommand extends BaseCMCommand
{

    /**
     * The action name that CommandAnnotation registers and that toString returns.
     */
    public static final String Action = "HandleKeyChangeCommand";
    private Path accountsPath = null;
    private Path accountsBackupPath = null;
    private EncryptionManager _em = null;
    /**
     * Filled during DEPLOY: maps each account's password ciphertext as stored in the file to its
     * new AES ciphertext, so the file text can be rewritten.
     */
    Map<String, String> _oldToNewPassMap = null;

    /**
     * @param requestContext
     *            Context map of the request services
     */
    public HandleKeyChangeCommand(Map<RequestServices, Object> requestContext)
    {
        super(requestContext);

        // Both paths are fixed at construction from the agent home, so every action run by one
        // instance works on the same pair of files.
        accountsPath = Paths.get(CTMAgent.getAgentHomeFullPath()).resolve(Paths.get("data", "sapacc.dat"));
        accountsBackupPath = Paths.get(CTMAgent.getAgentHomeFullPath())
                .resolve(Paths.get("cm", "SAP", "TEMP", "sapaccBackup"));

        Tracer.info("Source path: " + accountsPath);
        Tracer.info("Backup path: " + accountsBackupPath);

    }

    @Override
    public String toString()
    {
        return Action;
    }

    @Override
    public String call() throws Exception
    {
        Tracer.info("Starting: " + Action);
        ECSCM response = createNewResponse();
        response.setHEADER(getRequestContext().getRequestHeader());

        // The version check runs before ACTION is read, so old agents answer SUCCESS even for an
        // unknown action.
        if (isAgentVersionLessV20())
        {
            Tracer.info("The Agent version is less V20. No operation will be performed");
            response.getBODY().getAny().add(new JAXBElement<String>(new QName("REQUEST_RESULT"), String.class, "SUCCESS"));
            return getResponseMarshaller().marshalResponse(response);
        }

        // get action from request
        String action = getRequestDsect().getProperty("ACTION");
        boolean isSuccess = false;

        // ACTION is matched case-insensitively; if getProperty returns null, toUpperCase throws
        // out of call.
        switch (action.toUpperCase())
        {
        case "BACKUP":
            Tracer.debug("BACKUP");
            isSuccess = backupAccounts();
            break;

        case "DEPLOY":
            Tracer.debug("DEPLOY");
            String args = getRequestDsect().getProperty("ARGS");
            // split arguments to map
            Map<String, String> argsMap = getCommandLineArgs(args);

            isSuccess = changeAccountsEncryption(argsMap);
            break;

        case "CLEANUP":
            Tracer.debug("CLEANUP");
            isSuccess = deleteAccountsBackup();
            // The CLEANUP result comes only from deleteAccountsBackup, which returns true, so
            // CLEANUP reports SUCCESS unless one of these calls throws.
            updateEncyptionInfo();
            AccountManager.refreshAccountsTask();
            break;

        case "RESTORE":
            Tracer.debug("RESTORE");
            isSuccess = restoreAccountsBackup();
            break;

        default:
            // illegal action
            throw new ParseException("Illegal action: " + action, 0);
        }// switch ACTION

        response.getBODY().getAny()
                .add(new JAXBElement<String>(new QName("REQUEST_RESULT"), String.class, isSuccess ? "SUCCESS" : "FAIL"));

        Tracer.info("Ended: " + Action);
        return getResponseMarshaller().marshalResponse(response);
    }

    private Map<String, String> getCommandLineArgs(String args)
    {
        Tracer.info("Starting getCommandLineArgs");
        // An empty ARGS returns null, which changeAccountsEncryption turns into FAIL; a null ARGS
        // would throw here instead.
        if (!args.isEmpty())
        {
            Map<String, String> argsMap = splitToMap(args, "-", " ");
            for (Map.Entry<String, String> entry : argsMap.entrySet())
            {
                // Only keys are traced, because the values carry the new key.
                Tracer.info(entry.getKey() + ":<hidden>");
            }
            return argsMap;
        }
        else
        {
            Tracer.error("Arguments string is empty!");
            return null;
        }
    }

    /**
     * Backup the accounts in the agent into <Agent_Home>\<SAP_CM_Home>\TEMP folder.
     *
     * @return true if the backup was successful and false otherwise
     */
    protected boolean backupAccounts()
    {
        try
        {
            Tracer.info("Backup SAP accounts");
            // Backup the accounts into the TEMP folder
            Files.copy(accountsPath, accountsBackupPath, StandardCopyOption.REPLACE_EXISTING);
            Tracer.info("SAP accounts were backup successfully");
            return true;

        }
        catch (IOException e)
        {
            Tracer.error("Error in SAP accounts backup", e);
        }

        return false;
    }

    /**
     * Restore the backup file of the SAP accounts.
     *
     * @return true if the restore operation is successful and false otherwise
     */
    protected boolean restoreAccountsBackup()
    {

        try
        {
            Tracer.info("Restore SAP accounts");
            // The explicit check turns a missing backup into a FAIL answer rather than a copy
            // error.
            if (accountsBackupPath.toFile().exists() == false)
            {
                throw new Exception("Backup file does not exist. can not restore SAP accounts");
            }
            // Because the backup is deleted after this copy, each backup can be restored only
            // once.
            Files.copy(accountsBackupPath, accountsPath, StandardCopyOption.REPLACE_EXISTING);

            // finally delete the backup file
            deleteAccountsBackup();

            Tracer.info("The accounts were restored successfully");
            return true;
        }
        catch (Exception e)
        {
            Tracer.error("Faild to restore the accounts", e);
            return false;
        }
    }

    /**
     * Change encryption data for all accounts in the agent and save the changes to the account file.
     *
     * @param args
     *            - Map containing the different encryption data options
     * @return true if the change operation is successful and false otherwise
     */
    protected boolean changeAccountsEncryption(Map<String, String> args)
    {
        try
        {
            Tracer.info("changeAccountsEncryption");
            boolean revertToBlowfish = false;
            if (args == null)
            {
                Tracer.error("No arguments received!");
                return false;
            }
            try
            {
                _em = (EncryptionManager) InitActions.getSpringAppContext().getBean("encryptionManager");
            }
            catch (Exception e)
            {
                Tracer.error("Error while trying to get Encryption Manager" + e);
                return false;
            }
            byte[] newAESKey = null;
            _oldToNewPassMap = new HashMap<>(); // save <original, new encrpted> password
            try
            {
                // The key arrives Base64-encoded in the new_key argument; a missing argument or
                // invalid Base64 ends in FAIL before the accounts file is read or written.
                newAESKey = Base64.getDecoder().decode(args.get("new_key"));
            }
            catch (Exception e)
            {
                Tracer.error("Could not decode new key, no support for ctmagcpk -b", e);
                return false;
            }

            // change key of every account in the file: a request drops its account's wrapper when
            // done, so the account manager may hold fewer
            IniReaderHelper.load();
            for (Account account : IniReaderHelper.getLcpAccounts().values())
            {
                AccountWrapper acc = new AccountWrapper(account);
                Tracer.info("Account: " + acc.getName());
                convertToAES(acc, newAESKey);
            }

            // write accounts
            String updatedContent = FileUtils.loadFileContent(accountsPath.toFile());
            Tracer.info("original file contant loaded, length: " + updatedContent.length());

            for (Map.Entry<String, String> passCouple : _oldToNewPassMap.entrySet())
            {
                Tracer.info("replacing old pass with new pass");
                // Quoting makes regex characters in the old ciphertext match literally, and only
                // its first occurrence in the file is replaced.
                updatedContent = updatedContent.replaceFirst(Pattern.quote(passCouple.getKey()), passCouple.getValue());

            }

            Tracer.info("updated file contant length: " + updatedContent.length());

            // WRITE with TRUNCATE_EXISTING replaces the whole content; CREATE is not given, so the
            // file must already exist.
            Files.write(accountsPath, updatedContent.getBytes(), StandardOpenOption.WRITE,
                    StandardOpenOption.TRUNCATE_EXISTING);
            return true;
        }
        catch (Exception e)
        {
            Tracer.error("Error while changing encryption key", e);
            return false;
        }

    }

    /**
     * delete the backup file for the accounts
     * 
     * @return true if the delete operation is successful and false otherwise
     */
    protected boolean deleteAccountsBackup()
    {
        try
        {
            Tracer.info("deleteAccountsBackup");
            // delete the backup of the accounts
            accountsBackupPath.toFile().delete();
            Tracer.info("The backup of accounts were deleted successfully");
        }
        catch (Exception e)
        {
            Tracer.error("Error while delete the backup for the accounts", e);
        }
        return true; // return true even in case of failure
    }

    /**
     * Needs _em and _oldToNewPassMap, which changeAccountsEncryption sets before calling it; the
     * map key is the ciphertext as stored, so the later text replacement can find it.
     */
    private void convertToAES(AccountWrapper acc, byte[] newAESKey) throws Exception
    {
        Tracer.info("Starting convertToAES");

        // encrypt the account password with the new key
        String aesPass = _em.encryptWithAes256Encryption(acc.getSAPR3PASSWD(), newAESKey);

        // store for overriding account file line
        _oldToNewPassMap.put(acc.getEncryptedSAPR3PASSWD(), aesPass);

        // change account password to the encrypted
        acc.setEncryptedSAPR3PASSWD(aesPass);

        Tracer.info("convertToAES end");
    }

    /**
     * Both separators are regular expressions, as String.split takes them. Empty entries, entries
     * without the key-value separator and entries that split into one part are skipped, parts
     * after the second are dropped, and a repeated key keeps its last value. Example: "-a 1 -b 2
     * 3" splits into "", "a 1 " and "b 2 3", giving a=1 and b=2.
     */
    public static Map<String, String> splitToMap(String source, String entriesSeparator, String keyValueSeparator)
    {
        Map<String, String> map = new HashMap<String, String>();
        String[] entries = source.split(entriesSeparator);
        Tracer.info("srgs count: " + entries.length);
        for (String entry : entries)
        {
            if (!entry.isEmpty() && entry.contains(keyValueSeparator))
            {
                String[] keyValue = entry.split(keyValueSeparator);
                if (keyValue.length > 1)
                {
                    map.put(keyValue[0], keyValue[1]);
                }
            }
        }
        return map;
    }

    private boolean isAgentVersionLessV20() throws Exception
    {
        // Compares the version number by number against 9.0.20.
        String[] version = CTMAgent.getAgentVersion().split("\\.");
        int[] v20 = { 9, 0, 20 };
        for (int i = 0; i < v20.length; i++)
        {
            int number = i < version.length ? Integer.parseInt(version[i].trim()) : 0;
            if (number != v20[i])
                return number < v20[i];
        }
        return false;
    }

    /**
     * Returns false only when the manager cannot be fetched from the Spring context; CLEANUP
     * ignores the result.
     */
    private boolean updateEncyptionInfo()
            throws Exception
    {
        Tracer.info("updateEncyptionInfo");
        try
        {
            _em = (EncryptionManager) InitActions.getSpringAppContext().getBean("encryptionManager");
        }
        catch (Exception e)
        {
            Tracer.error("Error while trying to get Encryption Manager" + e);
            return false;
        }

        _em.clearStoredEncryption();

        return true;

    }

}
