package com.zaldetra.ctm.cmsap.exe.Debug;

import com.zaldetra.ctm.cmsap.jco_layer.BAPIHelper;

/**
 * Read-only table with one row per BAPI name, showing the outcome of its latest attempt.
 */
public class BapiesTableModel extends KeyedRowsTableModel
{
    private static final String[] columnheader = {"BAPI", "Message", "Code", "Retries", "Thread", "Failed", "Ignored"};

    public BapiesTableModel()
    {
        super(columnheader, 2, 3);
    }

    /**
     * The first call for a BAPI appends its row; later calls replace the row's values.
     */
    public void setRow(BAPIHelper.BAPIReturn bapiReturn)
    {
        setRow(bapiReturn.getBAPI(), new Object[] {bapiReturn.getBAPI(), bapiReturn.getMessage(), bapiReturn.getCode(),
                bapiReturn.getRetries(), String.valueOf(bapiReturn.getThreadID()), String.valueOf(bapiReturn.isFailed()),
                String.valueOf(bapiReturn.isIgnore())});
    }
}
