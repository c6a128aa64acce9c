/*
 * Shows the JVM's system properties and the process environment variables as a read-only name and
 * value table. load gathers both into one TreeMap, where an environment variable replaces a
 * property of the same name, and getValueAt reads rows by sorted name.
 */
package com.zaldetra.ctm.cmsap.exe.Debug;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.table.AbstractTableModel;

public class VariableTableModel extends AbstractTableModel 
{
    public static final String[] columnheader = {"Name","      Value         "};
    private Map<String,String> _variablevalues;

    public  void load()
    {
        // Replaces the map instead of clearing it, and fires no table event, so a view already
        // showing the table is not told to refresh.
        _variablevalues = new TreeMap<>();
        for(Map.Entry<Object,Object> entry : System.getProperties().entrySet())
        {
            _variablevalues.put((String)entry.getKey(),(String)entry.getValue());
        }
        for(Map.Entry<String,String> entry : System.getenv().entrySet())
        {
            _variablevalues.put(entry.getKey(),entry.getValue());
        }
    }

    public VariableTableModel()
    {
        this.load();
    }
    @Override
    public int getColumnCount() 
    {
        return columnheader.length;
    }

    @Override
    public int getRowCount() 
    {
        return _variablevalues == null ? 0 : _variablevalues.keySet().size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) 
    {
        switch(columnIndex)
        {
            case 0:
                // Copies and sorts all names on every call, so row i is the i-th name in sorted
                // order, the same as the TreeMap's own key order.
                String[] keys = _variablevalues.keySet().toArray(new String[_variablevalues.keySet().size()]);
                Arrays.sort(keys);
                return keys[rowIndex];
            case 1:
                // The value column looks up the name from the same row, which keeps both columns
                // aligned.
                String variablename = (String)this.getValueAt(rowIndex, 0);
                return _variablevalues.get(variablename);
        }
        return null;
    }

    @Override
    public String getColumnName(int column) 
    {
        return columnheader[column];
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) 
    {
        return false;
    }

    @Override
    public Class getColumnClass(int columnIndex) 
    {
        if (columnIndex==1) 
        {
                return String.class;
        }
        return String.class;
    }
}
