package com.zaldetra.ctm.cmsap.exe.Debug;

import com.zaldetra.ctm.cmsap.domain.account.wrapper.AccountWrapper;

/**
 * Read-only table with one row per account, keyed by the account name.
 */
public class AccountsTableModel extends KeyedRowsTableModel
{
    private static final String[] columnheader = {"Account", "Interface", "Version", "Timeout", "Connections", "Updated"};

    public AccountsTableModel()
    {
        super(columnheader, 3, 4);
    }

    /**
     * The first call for an account appends its row; later calls replace the row's values.
     */
    public void setRow(AccountWrapper wrapper)
    {
        setRow(wrapper.getName(), new Object[] {wrapper.getName(), wrapper.getInterface(), wrapper.getVersion(),
                wrapper.getTimeout(), wrapper.getNoOfLiveConnection(), wrapper.getTimeUpdated()});
    }
}
