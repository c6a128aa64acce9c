/*
 * Keeps one row per task id for a Swing JTable listing tasks with their account, start and end
 * times, duration and request. Two lists run in parallel: _keys holds the task ids and _data the
 * rows at the same indexes, and setRow keeps them aligned by appending to both or updating in
 * place. Times are stored as epoch milliseconds and turned into display strings only in
 * getValueAt, which is why most columns report String as their class.
 */
package com.zaldetra.ctm.cmsap.exe.Debug;

import com.zaldetra.ctm.cmsap.util.TimeElapsed;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class ThreadsTableModel extends AbstractTableModel
{
    public static final int COLUMN_TASK = 0;
    public static final int COLUMN_ACCOUNT = 1;
    public static final int COLUMN_START = 2;
    public static final int COLUMN_WHAT = 3;
    public static final int COLUMN_END = 4;
    public static final int COLUMN_DURATION = 5;
    public static final int COLUMN_REQUEST = 6;
    public static final int NUMBER_OF_COLUMNS = 7;

    /**
     * Holds one task's values; _end and _duration stay 0 until a later setRow call for the same
     * task fills them in.
     */
    class Row {
        public long _task;
        public String _account;
        public long _start;
        public String _what;
        public long _end;
        public long _duration;
        public long _request;

        public Row(long task,String account,long start,String what,int end,long request)
        {
            _task = task;
            _account = account;
            _start = start;
            _what = what;
            _end = end;
            _request = request;
        }
    }
    /**
     * Task ids in insertion order; an id's index here is its row index in _data and in the table.
     */
    private ArrayList<Long> _keys;
    private ArrayList<Row> _data;



    /**
     * Long for the two id columns and String for the rest, because getValueAt turns times and
     * duration into text; null for an unknown index.
     */
    @Override
    public Class getColumnClass(int columnIndex) 
    {
        switch (columnIndex) {
            case COLUMN_TASK :
                return Long.class;
            case COLUMN_ACCOUNT:
                return String.class;
            case COLUMN_START:
                return String.class;
            case COLUMN_WHAT:
                return String.class;
            case COLUMN_END:
                return String.class;
            case COLUMN_DURATION:
                return String.class;
            case COLUMN_REQUEST:
                return Long.class;
        }
        return null;
    }

    public void clearContent()
    {
        _keys.clear();
        _data.clear();
        // Tells listening views that every row is gone so they repaint empty.
        this.fireTableDataChanged();
    }

    /**
     * The first call for a task appends a row with end 0 and fires an insert at the last index, so
     * its end and duration cells start blank. Later calls update that row, found by a linear
     * indexOf over the ids.
     */
    public void setRow(long task,String account,long start,String what,long end,long  request)
    {
        int index = _keys.indexOf(task);
        if(index == -1)
        {
            _keys.add(task);
            _data.add(new Row(task,account,start,what,0,request));
            this.fireTableRowsInserted(_keys.size() - 1, _keys.size() - 1);
        }
        else
        {
            Row row = _data.get(index);
            if(start != 0)
            {
                 row._start = start;
            }
            row._end = end;
            // A start of 0 on an update keeps the stored start, so a start of 10,000 followed by
            // an end of 12,500 gives a duration of 2,500 ms.
            row._duration = end - row._start;
            this.fireTableRowsUpdated(index,index);
        }
    }


    @Override
    public int getColumnCount() 
    {
        return NUMBER_OF_COLUMNS;
    }

    @Override
    public String getColumnName(int columnIndex) 
    {
        switch (columnIndex) {
            case COLUMN_TASK:
                return "Task";
            case COLUMN_ACCOUNT:
                return "Account";
            case COLUMN_START:
                return "    Start   ";
            case COLUMN_WHAT:
                return "                       What                            ";
            case COLUMN_END:
                return "    End     ";
            case COLUMN_DURATION:
                return " Duration";
            case COLUMN_REQUEST:
                return "Request";
        }
        return "";
    }

    @Override
    public int getRowCount() 
    {
        return _keys == null ? 0 : _keys.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) 
    {
        Row row = _data.get(rowIndex);
        switch (columnIndex) {
            case COLUMN_TASK:
                return row._task;
            case COLUMN_ACCOUNT:
                return row._account;
            case COLUMN_START:
                // Each call builds a new formatter and shows the millisecond value as time of day
                // in the default time zone, without the date.
                return new java.text.SimpleDateFormat("HH:mm:ss:SSS").format(row._start);
            case COLUMN_WHAT:
                return row._what;
            case COLUMN_END:
                // An end of 0 means the task has not ended and shows as blank.
                return row._end > 0 ? new java.text.SimpleDateFormat("HH:mm:ss:SSS").format(row._end) : "";
            case COLUMN_DURATION:
                // Durations above 3,600,000 ms (one hour) show "> Hour"; exactly one hour still
                // goes to mmssmmm, and zero or negative durations show an empty cell.
                if(row._duration > (1000 * 60 * 60))
                    return "> Hour";
                return row._duration <= 0 ? "" : TimeElapsed.mmssmmm(row._duration);
            case COLUMN_REQUEST:
                return row._request;
        }
        return null;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) 
    {
        return false;
    }

    /**
     * isCellEditable is always false, so the table never starts an edit and this runs only when
     * called directly. The value must be a Long or a String to match the field's cast, or a
     * ClassCastException follows. An unknown column returns without firing an update.
     */
    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) 
    {
        Row row = _data.get(rowIndex);
        switch (columnIndex) {
            case COLUMN_TASK:
                row._task = (Long)value;
                break;
            case COLUMN_ACCOUNT:
                row._account = (String)value;
                break;
            case COLUMN_START:
                row._start = (Long)value;
                break;
            case COLUMN_WHAT:
                row._what = (String)value;
                break;
            case COLUMN_END:
                row._end = (Long)value;
                break;
            case COLUMN_DURATION:
                row._duration = (Long)value;
                break;
            case COLUMN_REQUEST:
                row._request = (Long)value;
                break;
            default:
                return;
        }
        this.fireTableCellUpdated(rowIndex, columnIndex);
    }

    /**
     * Both lists start empty here, and setRow and clearContent need them to exist.
     */
    public ThreadsTableModel()
    {
        _keys = new ArrayList<Long>();
        _data = new ArrayList<Row>();
    }

}
