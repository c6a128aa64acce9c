package com.zaldetra.ctm.cmsap.exe.Debug;

import com.zaldetra.ctm.cmsap.jco_layer.BAPIHelper;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only table with one row per BAPI name, showing the outcome of its latest attempt.
 */
public class BapiesTableModel extends AbstractTableModel
{
    public static final String[] columnheader = {"BAPI", "Message", "Code", "Retries", "Thread", "Failed", "Ignored"};
    private ArrayList<String> _keys = new ArrayList<String>();
    private ArrayList<Object[]> _data = new ArrayList<Object[]>();

    /**
     * The first call for a BAPI appends its row; later calls replace the row's values.
     */
    public void setRow(BAPIHelper.BAPIReturn bapiReturn)
    {
        Object[] row = {bapiReturn.getBAPI(), bapiReturn.getMessage(), bapiReturn.getCode(), bapiReturn.getRetries(),
                        String.valueOf(bapiReturn.getThreadID()), String.valueOf(bapiReturn.isFailed()),
                        String.valueOf(bapiReturn.isIgnore())};
        int index = _keys.indexOf(bapiReturn.getBAPI());
        if (index == -1)
        {
            _keys.add(bapiReturn.getBAPI());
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
        return (columnIndex == 2 || columnIndex == 3) ? Integer.class : String.class;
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
