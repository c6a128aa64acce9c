package com.zaldetra.ctm.cmsap.exe.Debug;

import com.zaldetra.ctm.cmsap.domain.account.wrapper.AccountWrapper;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only table with one row per account, keyed by the account name.
 */
public class AccountsTableModel extends AbstractTableModel
{
    public static final String[] columnheader = {"Account", "Interface", "Version", "Timeout", "Connections", "Updated"};
    private ArrayList<String> _keys = new ArrayList<String>();
    private ArrayList<Object[]> _data = new ArrayList<Object[]>();

    /**
     * The first call for an account appends its row; later calls replace the row's values.
     */
    public void setRow(AccountWrapper wrapper)
    {
        Object[] row = {wrapper.getName(), wrapper.getInterface(), wrapper.getVersion(),
                        wrapper.getTimeout(), wrapper.getNoOfLiveConnection(), wrapper.getTimeUpdated()};
        int index = _keys.indexOf(wrapper.getName());
        if (index == -1)
        {
            _keys.add(wrapper.getName());
            _data.add(row);
            this.fireTableRowsInserted(_keys.size() - 1, _keys.size() - 1);
        }
        else
        {
            _data.set(index, row);
            this.fireTableRowsUpdated(index, index);
        }
    }

    @Override
    public int getColumnCount()
    {
        return columnheader.length;
    }

    @Override
    public String getColumnName(int column)
    {
        return columnheader[column];
    }

    @Override
    public Class getColumnClass(int columnIndex)
    {
        return (columnIndex == 3 || columnIndex == 4) ? Integer.class : String.class;
    }

    @Override
    public int getRowCount()
    {
        return _keys.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        return _data.get(rowIndex)[columnIndex];
    }
}
