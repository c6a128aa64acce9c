package com.zaldetra.ctm.cmsap.exe.Debug;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only table with one row per key: the first row for a key is appended, later ones replace
 * its values. The columns given as integer columns show as Integer, the others as String.
 */
abstract class KeyedRowsTableModel extends AbstractTableModel
{
    private final String[] _columns;
    private final List<Integer> _integerColumns;
    private ArrayList<String> _keys = new ArrayList<String>();
    private ArrayList<Object[]> _data = new ArrayList<Object[]>();

    KeyedRowsTableModel(String[] columns, Integer... integerColumns)
    {
        _columns = columns;
        _integerColumns = List.of(integerColumns);
    }

    protected void setRow(String key, Object[] row)
    {
        int index = _keys.indexOf(key);
        if (index == -1)
        {
            _keys.add(key);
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
        return _columns.length;
    }

    @Override
    public String getColumnName(int column)
    {
        return _columns[column];
    }

    @Override
    public Class getColumnClass(int columnIndex)
    {
        return _integerColumns.contains(columnIndex) ? Integer.class : String.class;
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
