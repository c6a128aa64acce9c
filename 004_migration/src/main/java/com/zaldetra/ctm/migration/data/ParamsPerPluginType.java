/*
 * Immutable holder tying a plug-in type to its accounts file; the constructor sets the three
 * values once and the getters only read them back.
 */
package com.zaldetra.ctm.migration.data;

/**
 * A plug-in type with the name and full path of its local accounts file.
 */
public class ParamsPerPluginType {

    private final String pluginType;
    private final String accountsFileName;
    private final String accountsFullFilePath;

    /**
     * No argument is checked, so null values are stored and returned as given.
     */
    public ParamsPerPluginType(String pluginType, String accountsFileName, String accountsFullFilePath) {
        this.pluginType = pluginType;
        this.accountsFileName = accountsFileName;
        this.accountsFullFilePath = accountsFullFilePath;
    }

    public String getPluginType() {
        return pluginType;
    }

    public String getAccountsFileName() {
        return accountsFileName;
    }

    public String getAccountsFullFilePath() {
        return accountsFullFilePath;
    }
}
