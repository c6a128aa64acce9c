package com.zaldetra.ctm.cmsap.domain.account.read;

import com.zaldetra.ctm.cmsap.data.Account;
import com.zaldetra.ctm.cmsap.domain.account.AccountManager;
import com.zaldetra.ctm.cmsap.domain.account.wrapper.AccountWrapper;
import com.zaldetra.ctm.cmsap.exe.CTMAgent;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IniReaderHelper {

  private static long _ccpTimeStamp = 0;

  /**
   * Gets CCP timestamp
   *
   * @return ccp TimeStamp
   */
  public static long getCcptimeStamp() {
    return _ccpTimeStamp;
  }

  private static ConcurrentHashMap<String, Account> lcpAccounts = new ConcurrentHashMap<String, Account>();

  /**
   * Gets LCP accounts
   *
   * @return ECS LCP accounts
   */
  public static ConcurrentHashMap<String, Account> getLcpAccounts() {
    Tracer.info(" getLcpAccounts: got   " + lcpAccounts.size() + " accounts");
    return lcpAccounts;
  }

  private static ConcurrentHashMap<String, Account> ccpAccounts = new ConcurrentHashMap<String, Account>();

  /**
   * Gets CCP accounts
   *
   * @return ccp accounts
   */
  public static ConcurrentHashMap<String, Account> getCcpAccounts(){
    Tracer.info(" getCcpAccounts: got   " + ccpAccounts.size() + " ccp's");

    ccpAccounts.keySet().stream().forEach(a -> Tracer.debug(a));
    return ccpAccounts;
  }

  /**
   * Remove account from ccp account list
   *
   * @param accountName account name
   */
  public static void removeCcpAccount(String accountName) {
    if (ccpAccounts.containsKey(accountName)) {
      ccpAccounts.remove(accountName);
      Tracer.info(" removed account " + accountName + " from ccp accounts list");
    } else {
      Tracer.info("account " + accountName + " was not found in ccp accounts list");
    }
  }

  /**
   * Gets all accounts
   *
   * @return A map of all CCP and LCP accounts by account name
   */
  public static ConcurrentHashMap<String, Account> getAllAccounts() {
    Tracer.info("getAllAccounts ");

    ConcurrentHashMap<String, Account> allAccounts = new ConcurrentHashMap<String, Account>();
    Tracer.info("putAll(ccpAccounts) ");

    allAccounts.putAll(ccpAccounts);
    Tracer.info("putAll(lcpAccounts) ");
    allAccounts.putAll(lcpAccounts);
    if (allAccounts.keySet() != null){
      Tracer.debug("Account in list:");

      allAccounts.keySet().stream().forEach(a -> Tracer.debug(a));
    }
    return allAccounts;
  }

  /**
   * Load Accounts From .ini file
   * 
   * @param accountFile ini file path
   */
  public static void loadAccountFile(String accountFile) throws Exception {
    Tracer.info("loadAccountFile - accountFile: " + accountFile);
    Boolean isLcps = accountFile.equals(CTMAgent.getAccountFile());
    Account current = null;
    List<Account> accountsList = new ArrayList<Account>();

    if (!Files.exists(Paths.get(accountFile))){
      Tracer.info("File is doesn't exist");
      return;
    }
    if (Files.size(Paths.get(accountFile)) == 0){
      Tracer.info("File is empty");
      return;
    }

    try (BufferedReader reader = new BufferedReader(new FileReader(accountFile)))
    {
        String accountName = null;

        String line;
        while ((line = reader.readLine()) != null)
        {
            line = line.trim();
            if (line.equals("")) continue;

            if (line.startsWith("[") && line.endsWith("]"))
            {
                accountName = line.substring(1, line.length() - 1);
                current = new Account();
                current.setAccountName(accountName);
                Tracer.debug("account=" + current.getAccountName());
                accountsList.add(current);
                continue;
            }
            if (current != null)
            {
                addValueToAccount(current, line);
            }
        }

        accountsList.forEach(account ->  Tracer.info("account name " + account.getAccountName() + " user "  + account.getSAPR3USER()));

        accountsList.forEach(account -> {
          if (isLcps) {
            lcpAccounts.put(account.getAccountName(), account);
            IniReaderHelper.removeCcpAccount(account.getAccountName());
            Tracer.debug("Added new lcp account " + account.getAccountName());
          }
          else {
            if(!lcpAccounts.containsKey(account.getAccountName())) {
              ccpAccounts.put(account.getAccountName(), account);
              AccountManager.updateCcpAccountWrapper(account.getAccountName(), account);
              Tracer.debug("Added ccp account " + account.getAccountName());
            }
            else {
              // For CCP's we save only a non-exists, otherwise we will overwrite LCP's
              Tracer.info(" Did not add account " + account.getAccountName() + " from file " + accountFile);
            }
          }
        });
    }
    Tracer.info("loadAccountFile - end");
  }

  /**
   * Load Accounts from file
   *
   * Reloads the LCP accounts from the agent account file and returns them
   * together with the CCP accounts already loaded.
   *
   * @return The reloaded accounts
   * @throws Exception
   */
  public static ConcurrentHashMap<String, Account> load() throws Exception {

    Tracer.info("load");

    lcpAccounts.clear();
    // Load ECS account data
    loadAccountFile(CTMAgent.getAccountFile());

    // Return all accounts
    ConcurrentHashMap<String, Account> ret = getAllAccounts();
    Tracer.info("Got " + ret.size() + " accounts.");
    return ret;
  }

  /**
   * Assign parameters of the account
   *
   * @param account The account
   * @param line The line to read
   */
  private static void addValueToAccount(Account account, String line)
  {
    line = line.replace('\t', ' ');

    int firstSpace = line.indexOf(' ');
    if (firstSpace == -1)
    {
        Tracer.debug("Can't find name/value parameter in line: " + line);
        return;
    }

    String name = line.substring(0, firstSpace);
    String value = "";

    // SNC_PARTNERNAME and SNC_MYNAME might contain spaces - take until end of line
    if (name.compareToIgnoreCase("SNC_PARTNERNAME") == 0 || name.compareToIgnoreCase("SNC_MYNAME") == 0)
    {
        value = line.substring(firstSpace);
        value = value.trim();
    }

    // In all other cases take only until the last space
    else
    {
        int lastSpace = line.lastIndexOf(' ');
        if (lastSpace == -1)
        {
            Tracer.debug("Can't find name/value parameter in line: " + line);
            return;
        }
        value = line.substring(lastSpace + 1);
    }

    try
    {
        Tracer.debug("Add parameter in line: " + line);
        AccountWrapper.setMethodValue(account, name, value);
    }
    catch (Exception ex)
    {
        Tracer.debug("Illegal parameter in line: " + line);
    }
}

  /**
   * Loads information from ini file
   *
   * @param file The ini file path as a string
   * @param section The section to retrieve
   * @return A Map with all fields and their data compiling a section of the .ini file
   */
  public static Map<String, String> getIniSection(String file, String section) {
    Tracer.info("getIniSection from: " + file);
    Tracer.info("section: " + section);

    Map<String, String> res = new HashMap<String, String>();

    try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
      String sectionName=null;

      String line;
      while ((line = reader.readLine()) != null)
      {
          Tracer.info("Line: " + line);

          line = line.trim();

          // skip empty lines and anything that is not a section header
          if (line.equals("") || !line.startsWith("[") || !line.endsWith("]")) continue;

          sectionName = line.substring(1, line.length() - 1);
          Tracer.info("In section: " + sectionName);

          // if same section - continue validation
          if (sectionName.equals(section))
          {
              Tracer.info("Matched section");

              String innerLine=null;
              while ((innerLine = reader.readLine()) != null)
              {
                  Tracer.info("innerLine: " + innerLine);

                  innerLine = innerLine.trim();

                  // skip empty lines
                  // skip other sections
                  if (innerLine.equals("") || innerLine.startsWith("["))
                  {
                    Tracer.info("reached the end of section. response content:");
                    res.forEach((entryKey, entryValue) -> Tracer.info("Language: " + entryKey + ", Language code: " + entryValue));

                    return res;
                  }


                  String key = innerLine.split("[^\\w]+")[0];
                  String val = innerLine.split("[^\\w]+")[1];

                  Tracer.info("key: " + key + " val: " + val);

                  res.put(key, val);

                  continue;
              }
          }
      }
    } catch (FileNotFoundException e) {
        throw new RuntimeException(e);
    } catch (IOException e) {
        throw new RuntimeException(e);
    }
    Tracer.info("Section not found, returning empty Map.");
    return res;
  }

  /**
   * Loads information from ini file
   *
   * @param file    The ini file path as a string
   * @param section The section to retrieve
   * @param field  The field to retrieve
   * @return A String containing relevant field data
   */
  public static String getValueFromIniFile(String file, String section, String field) {
    Tracer.info("getValueFromIniFile of: " + file);
    Tracer.info("section: " + section);
    Tracer.info("field: " + field);

    try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
      String sectionName = null;

      String line;
      while ((line = reader.readLine()) != null)
      {
        Tracer.info("Line: " + line);

        line = line.trim();

        // skip empty lines and anything that is not a section header
        if (line.equals("") || !line.startsWith("[") || !line.endsWith("]")) continue;

        sectionName = line.substring(1, line.length() - 1);
        Tracer.info("In section: " + sectionName);

        // if same section - continue validation
        if (sectionName.equals(section))
        {
          Tracer.info("Matched section");

          String innerLine=null;
          while ((innerLine = reader.readLine()) != null)
          {
            Tracer.info("innerLine: " + innerLine);

            innerLine = innerLine.trim();

            // skip empty lines
            // skip other sections
            if (innerLine.equals("") || innerLine.startsWith("["))
            {
              Tracer.info("reached the end of innerLine sections");
              break;
            }

            String key = innerLine.split("[^\\w]+")[0];

            if(key.equals(field)){
              Tracer.info("Matched field");
              String val = innerLine.split("[^\\w]+")[1];
              Tracer.info("val: " + val);
              return val;
            }
          }
        }
      }
    } catch (FileNotFoundException e) {
        throw new RuntimeException(e);
    } catch (IOException e) {
        throw new RuntimeException(e);
    }
    Tracer.info("Failed to get a value");
    return "";
  }
}
