/*
 * Builds a debug panel where an XML request is pasted or typed on the left, run, and its response
 * shown on the right. The editors and buttons are static fields, so every panel built by
 * createXMLPanel shares the same components and their state. The copy button fills the request
 * pane from the clipboard and enables the run button. The run button, disabled at first, checks
 * the request through EmulatorContext, runs it and shows the formatted result or the error
 * message. Typing in the request pane also enables the run button.
 */
package com.zaldetra.ctm.cmsap.exe.Debug;

import com.zaldetra.ctm.cmsap.jco_layer.XmlUtils;
import com.zaldetra.ctm.cmsap.util.EmulatorContext;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class XmlTab implements Serializable
{
    private static JTextPane _requestEditor = new JTextPane();
    private static JTextPane _responseEditor = new JTextPane();
    /**
     * Static fields initialize in order, so _runButton is still null while the copy button is
     * built; its listener and the key listener read _runButton only when an event fires, after
     * class setup.
     */
    private static JButton _copyButton = createCopyButton();
    private static JButton _runButton = createRunMeButton(); 
    
    public static JPanel createXMLPanel() 
    {
        JPanel xmlPanel = new JPanel();
        xmlPanel.setLayout(new java.awt.GridBagLayout());
        java.awt.GridBagConstraints cons = new java.awt.GridBagConstraints();

        cons.fill = java.awt.GridBagConstraints.BOTH;        
        JScrollPane requestScroll = new JScrollPane(_requestEditor);
        JScrollPane responseScroll = new JScrollPane(_responseEditor);
        // Linking the scroll bars both ways keeps the two panes scrolled together. Setting a
        // scroll bar to the value it already holds fires no event, so the echo back stops.
        setScroller(requestScroll,responseScroll);
        setScroller(responseScroll,requestScroll);
        setEditor(_requestEditor);

        cons.gridx = 0;
        cons.gridy = 0;
        // The label and button rows get weight 0.01 and the editor row 0.88, so nearly all extra
        // height goes to the editors. From row 1 on, weightx 0.5 splits the width between the two
        // columns.
        cons.weighty = 0.01f;
        cons.fill = java.awt.GridBagConstraints.BOTH;
        xmlPanel.add(new JLabel("       >>>> Your Request >>>>"),cons);
        cons.gridx = 1;
            
        xmlPanel.add(new JLabel("       <<<< Your Response <<<<"),cons);
        cons.gridx = 0;
        cons.gridy = 1;
        cons.weightx = 0.5;
        cons.weighty = 0.88f;
        xmlPanel.add(requestScroll,cons);
        cons.gridx = 1;
        xmlPanel.add(responseScroll,cons);
        JPanel buttonsPanel = new JPanel();
        buttonsPanel.add(_copyButton,java.awt.BorderLayout.CENTER);
        buttonsPanel.add(_runButton,java.awt.BorderLayout.CENTER);
        xmlPanel.add(buttonsPanel);
        // The buttons sit in column 0, row 2, under the request editor.
        cons.gridx = 0;
        cons.gridy = 2;
        cons.weighty = 0.01f;
        xmlPanel.add(buttonsPanel,cons);
        return xmlPanel;
    }

    private static void setScroller(JScrollPane scroll,final JScrollPane other)
    {
        scroll.getVerticalScrollBar().addAdjustmentListener(
                new java.awt.event.AdjustmentListener(){

            @Override
            public void adjustmentValueChanged(
                    java.awt.event.AdjustmentEvent adjustmentEvent){
                other.getVerticalScrollBar().setValue(adjustmentEvent.getValue());
            }

        });
    }

    private static void setEditor(JTextPane editor)
    {
        editor.addKeyListener(new KeyListener() {

            @Override
            public void keyPressed(KeyEvent e) {}

            @Override
            public void keyTyped(KeyEvent e) {}

            @Override
            public void keyReleased(KeyEvent e) {
                _runButton.setEnabled(true);
            }
        });
    }

    private static JButton createCopyButton()
    {
        JButton button = new JButton("Copy from clipboard");
        button.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    String result = "";
                    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                    Transferable contents = clipboard.getContents(null);
                    // Without text on the clipboard, or when reading it fails, result stays "" and
                    // that empty string is passed to formatXml.
                    boolean hasTransferableText = (contents != null) && contents.isDataFlavorSupported(DataFlavor.stringFlavor);
                    if (hasTransferableText)
                    { 
                       try 
                       {
                           result = (String)contents.getTransferData(DataFlavor.stringFlavor);
                       }
                       catch (Exception ex) 
                       {
                            Tracer.error(ex.getMessage());
                       }
                    }
                    _requestEditor.setText(XmlUtils.formatXml(result));
                    // The old response is blanked because it belonged to the previous request.
                    _responseEditor.setText(" ");
                    _runButton.setEnabled(true);
                }
                catch(Exception ex)
                {
                    Tracer.error("Failed to copy from clipboard", ex);
                }
            }
        });
        return button;
    }

    private static JButton createRunMeButton()
    {
        JButton button = new JButton("Run me");
        button.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    StringWriter requestWriter = new StringWriter();
                    String result = null;
                    // The button is disabled while the request runs so it cannot be started again.
                    // The finally block enables it again on every path, including the early return
                    // after a failed check.
                    try{
                        ((JButton)e.getSource()).setEnabled(false);
                        _responseEditor.setText(" ");
                        String xml = _requestEditor.getText();
                        // A non-null answer from the check is shown as it is, and the request is
                        // not run.
                        String answer = EmulatorContext.isValidRequest(xml);
                        if(answer != null)
                        {
                            // read replaces the pane's whole content with the given text.
                            _responseEditor.read(new StringReader(answer),null);
                            return;
                        }
                        result = EmulatorContext.runRequest(xml);
                        _responseEditor.setText(XmlUtils.formatXml(result));  
                    }
                    catch(Exception ex)
                    {
                        // Errors from the check, the run or the formatting land here and are shown
                        // in the response pane with the exception message.
                        Tracer.error("Failed to run xml", ex);
                        _responseEditor.read(new StringReader("Failed to run xml:\n" + ex.getMessage()),null);
                    }
                    finally
                    {
                        requestWriter.close();
                        ((JButton)e.getSource()).setEnabled(true);
                    }

                }
                catch(Exception ex)
                {
                    // Catches what the inner finally throws, such as an error from closing the
                    // writer, and only logs it.
                    Tracer.error("Failed to run xml",ex);
                }
            }
        });
        // Starts disabled until a paste or a key release in the request pane enables it.
        button.setEnabled(false);
        return button;
    }
}
