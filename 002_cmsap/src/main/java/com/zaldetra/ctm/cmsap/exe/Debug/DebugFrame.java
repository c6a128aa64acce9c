/*
 * Builds the Swing window used in WINDOW debug mode. Four tabs are tables backed by static models
 * for accounts, BAPI calls, threads and variables, and three more tabs come from the
 * request/response, run-XML and configuration panel builders. Worker threads report events through
 * flushBapi, flushThread and flushAccount, which queue each model change with invokeLater, so the
 * models are only changed on the Swing event thread. Closing the window hides it and switches the
 * debugger off, and Debugger can show the same instance again later.
 */
package com.zaldetra.ctm.cmsap.exe.Debug;

import com.zaldetra.ctm.cmsap.domain.account.wrapper.AccountWrapper;
import com.zaldetra.ctm.cmsap.exe.Configuration;
import com.zaldetra.ctm.cmsap.jco_layer.BAPIHelper;
import com.zaldetra.ctm.cmsap.util.Tracer;
import com.sap.conn.jco.JCo;
import com.sap.conn.rfc.engine.DefaultRfcRuntime;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class DebugFrame extends JFrame {
    /**
     * The models are static, built at class load and shared by every frame and by the flush
     * methods, so their rows survive the window being hidden and shown again.
     */
    private static AccountsTableModel _accountsData = new AccountsTableModel();
    public static BapiesTableModel _bapiesData = new BapiesTableModel();
    public static ThreadsTableModel _threadsData = new ThreadsTableModel();
    public static VariableTableModel _variablesData = new VariableTableModel();

    protected static int sortCol = 0;
    protected static boolean isSortAsc = true;

    /**
     * Tab indexes 0 to 6 follow insertion order; the panels are built here, once per frame.
     */
    public DebugFrame() {
        Tracer.info("Starting Debugger window");

        JTabbedPane tabpane = new JTabbedPane(SwingConstants.TOP);
        tabpane.insertTab("Accounts", null, createTablePanel(_accountsData), "", 0);
        tabpane.insertTab("Request-Response", null, RequestAndResponseTab.createXMLPanel(), "   ", 1);
        tabpane.insertTab("Bapies", null, createTablePanel(_bapiesData), "", 2);
        tabpane.insertTab("Threads", null, createTablePanel(_threadsData), "", 3);
        tabpane.insertTab("Run XML", null, XmlTab.createXMLPanel(), "", 4);
        tabpane.insertTab("Variables", null, createTablePanel(_variablesData), "", 5);
        tabpane.insertTab("Configuration", null, ConfigurationTab.createXMLPanel(), "", 6);
        this.add(tabpane, BorderLayout.CENTER);

        this.setSize(700, 500);
        this.setLocation(100, 100);
        // The title carries the build revision read from the manifest, plus the JCo jar version
        // and the RFC runtime library version; a runtime object is created only to ask for its
        // version.
        this.setTitle("Control-M/CM For SAP.  Build:" + Configuration.getManifestProperty("SCM-Revision") +
                      "   Jar: " + JCo.getVersion() +
                      "   Library: " + new DefaultRfcRuntime().getVersion() );
        // The frame is hidden, not disposed, so Debugger can show the same instance again.
        this.setDefaultCloseOperation(HIDE_ON_CLOSE);


        // Closing sets NO_DEBUG, so Debugger stops feeding the tables; a later setMode(WINDOW)
        // shows this same hidden frame again.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e){
                Debugger.setMode(Debugger.Mode.NO_DEBUG);
            }
        });
    }

    /**
     * Uses invokeAndWait, so the caller blocks until the frame is on screen; it must not be called
     * from the event thread, where invokeAndWait throws. pack after setVisible replaces the
     * 700x500 size with the components' preferred size.
     */
    public void visible() {
        try {
            SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run() {
                    Tracer.info("Showing window");
                    DebugFrame.this.setVisible(true);
                    DebugFrame.this.pack();
                }
            });
        } catch (InterruptedException e) {
            Tracer.error("Can't visible the Debugger", e);
        } catch (InvocationTargetException e) {
            Tracer.error("Can't visible the Debugger", e);
        }
    }

    /**
     * Each column gets its own renderer: Integer columns are centred and all others left-aligned.
     * The preferred width is 20 pixels per header character, so a 7-letter header such as
     * "Threads" gets 140.
     */
    public static JPanel createTablePanel(AbstractTableModel tableModel) {
        JPanel tablePanel = new JPanel();
        tablePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        tablePanel.setLayout(new BorderLayout());
        final JTable table = new JTable(tableModel);

        for(int i = 0; i < tableModel.getColumnCount(); i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
            if ( tableModel.getColumnClass(i) == Integer.class ) {
                centerRenderer.setHorizontalAlignment( SwingConstants.CENTER );
                column.setCellRenderer( centerRenderer );
            } else {
                centerRenderer.setHorizontalAlignment(SwingConstants.LEFT);
                column.setCellRenderer(centerRenderer);
            }

            column.setPreferredWidth(table.getColumnName(i).length() * 20);
        }

        // Keeps the columns and renderers set above when the model reports a structure change;
        // otherwise JTable would rebuild default columns and lose them.
        table.setAutoCreateColumnsFromModel(false);

        // The tooltip is the value of the cell under the pointer, so text cut off in narrow
        // columns can still be read.
        table.addMouseMotionListener(new MouseMotionAdapter() {
             //Implement table cell tool tips.
             public void mouseMoved(MouseEvent e) {
               Point p = e.getPoint();
               JTable innerTable = (JTable)e.getSource();
               int row = innerTable.rowAtPoint(p);
               int column = innerTable.columnAtPoint(p);
               innerTable.setToolTipText(String.valueOf(innerTable.getValueAt(row, column)));
             }
           }
        );

        tablePanel.add(new JScrollPane(table), BorderLayout.CENTER);

        return tablePanel;
    }

    /**
     * The parameter is final so the queued Runnable can capture it; the row is handed to the model
     * later, on the event thread.
     */
    public static void flushBapi(final BAPIHelper.BAPIReturn BAPIRet) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                _bapiesData.setRow(BAPIRet);
            }
        });
    }

    /**
     * Debugger sends a start record with end 0, and an end record with start 0, an empty
     * description and request 0; the model's setRow decides how the two are combined.
     */
    public static void flushThread(final long task,
                                   final String account,
                                   final long start,
                                   final String what,
                                   final long end,
                                   final long request) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                _threadsData.setRow(task, account, start, what, end, request);
            }
        });
    }

    /**
     * Queued like the other flush methods, so the accounts model is only touched on the event
     * thread.
     */
    public static void flushAccount(final AccountWrapper wrapper) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                _accountsData.setRow(wrapper);
            }
        });
    }
}
