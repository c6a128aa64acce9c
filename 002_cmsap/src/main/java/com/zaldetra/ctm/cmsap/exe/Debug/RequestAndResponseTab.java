/*
 * Builds the request/response tab: two side-by-side XML panes that scroll together, plus Undo,
 * Next and Save buttons and a Freeze checkbox. With Freeze off, waitToApproveByButton returns at
 * once and the panes only mirror traffic. With Freeze on, the panes become editable and the worker
 * calling waitToApproveByButton blocks on _sync until Next or clearing Freeze wakes it, so Save
 * can first copy edited text into Debugger._request and _response. All widgets are static, created
 * once at class load and shared with the listeners.
 */
package com.zaldetra.ctm.cmsap.exe.Debug;

import com.zaldetra.ctm.cmsap.jco_layer.XmlUtils;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.Serializable;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

public class RequestAndResponseTab
  implements Serializable
{
  private static JTextPane _requestEditor = new JTextPane();
  private static JTextPane _responseEditor = new JTextPane();

  /**
   * One shared instance of each widget; since a Swing component has a single parent, building the
   * panel a second time would move these widgets out of the first panel.
   */
  private static JCheckBox _freezeCheckBox = createUpdateCheckBox();
  private static JButton _undoButton = createUndoButton();
  private static JButton _saveButton = createSaveButton();
  private static JButton _nextRequestButton = createNextButton();

  /**
   * The monitor the waiting workers, the Next handler and the Freeze handler share.
   */
  private static final Object _sync = new Object();

  public static JPanel createXMLPanel() {
    JPanel xmlPanel = new JPanel();
    xmlPanel.setLayout(new GridBagLayout());
    GridBagConstraints cons = new GridBagConstraints();
    cons.fill = GridBagConstraints.BOTH;

    JScrollPane requestScroll = new JScrollPane(_requestEditor);
    JScrollPane responseScroll = new JScrollPane(_responseEditor);

    // Each listener copies its bar's value to the other bar; the echo event stops there, because
    // setting a scrollbar to the value it already has fires no change.
    setScroller(requestScroll, responseScroll);
    setScroller(responseScroll, requestScroll);

    setEditor(_requestEditor);
    setEditor(_responseEditor);

    // Row 0 holds the labels, row 1 the editors, which take 0.89 of the extra height and half the
    // width each, and row 2 the buttons.
    cons.gridx = 0; cons.gridy = 0; cons.weighty = 0.01F; cons.fill = GridBagConstraints.BOTH;
    xmlPanel.add(new JLabel("       >>>> Request >>>>"), cons);
    cons.gridx = 1;
    xmlPanel.add(new JLabel("       <<<< Response <<<<"), cons);

    cons.gridx = 0; cons.gridy = 1; cons.weightx = 0.5F; cons.weighty = 0.89F;
    xmlPanel.add(requestScroll, cons);
    cons.gridx = 1;
    xmlPanel.add(responseScroll, cons);

    JPanel buttonsPanel = new JPanel();
    buttonsPanel.add(_undoButton, BorderLayout.PAGE_END);
    buttonsPanel.add(_nextRequestButton, BorderLayout.PAGE_END);
    buttonsPanel.add(_saveButton, BorderLayout.PAGE_END);
    buttonsPanel.add(_freezeCheckBox, BorderLayout.PAGE_END);

    xmlPanel.add(buttonsPanel);
    cons.gridx = 0; cons.gridy = 2; cons.weighty = 0.01F;
    xmlPanel.add(buttonsPanel, cons);

    return xmlPanel;
  }

  private static void setScroller(JScrollPane scroll, final JScrollPane other) {
    scroll.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener()
    {
      public void adjustmentValueChanged(AdjustmentEvent adjustmentEvent) {
        other.getVerticalScrollBar().setValue(adjustmentEvent.getValue());
      }
    });
  }

  /**
   * Editors start read-only. Any key release enables Save and Undo, so a change can be stored or
   * dropped.
   */
  private static void setEditor(JTextPane editor) {
    editor.setEditable(false);
    editor.addKeyListener(new KeyListener()
    {
      public void keyPressed(KeyEvent e) {
      }
      public void keyTyped(KeyEvent e) {
      }
      public void keyReleased(KeyEvent e) {
        _saveButton.setEnabled(true);
        _undoButton.setEnabled(true);
      }
    });
  }

  private static JButton createUndoButton() {
    JButton button = new JButton("Undo");
    button.addActionListener(new ActionListener()
    {
      // Restores the copies Debugger kept on receipt. The request redraw blanks the response pane,
      // but both redraws are queued in order, so the response text comes back after it.
      public void actionPerformed(ActionEvent e) {
        try {
          Debugger._request = Debugger._originalRequest;
          flushEditorRequest();
          Debugger._response = Debugger._originalResponse;
          flushEditorResponse();

          Tracer.info("After undo, Request is: " + Debugger._request);
          Tracer.info("After undo, Response is: " + Debugger._response);

          ((JButton)e.getSource()).setEnabled(false);
        }
        catch (Exception ex) {
          Tracer.error("Failed to update request/response", ex);
        }
      }
    });
    button.setEnabled(false);
    return button;
  }

  private static JButton createSaveButton()
  {
    JButton button = new JButton("Save");
    button.addActionListener(new ActionListener()
    {
      // JTextPane.write emits the plain text of the document; the result replaces the Debugger
      // fields, which the waiting worker returns once released. Save then disables itself until
      // the next key release.
      public void actionPerformed(ActionEvent e) {
        try {
          StringWriter requestWriter = new StringWriter();
          StringWriter responseWriter = new StringWriter();
          try {
            _requestEditor.write(requestWriter);
            Debugger._request = requestWriter.getBuffer().substring(0);
            Tracer.info("After request was changed: " + Debugger._request);

            _responseEditor.write(responseWriter);
            Debugger._response = responseWriter.getBuffer().substring(0);
            Tracer.info("After response was changed: " + Debugger._response);
          }
          finally
          {
            requestWriter.close();
            responseWriter.close();
          }
          _undoButton.setEnabled(true);

          ((JButton)e.getSource()).setEnabled(false);
        }
        catch (Exception ex) {
          Tracer.error("Failed to update request/response", ex);
        }
      }
    });
    button.setEnabled(false);
    return button;
  }

  private static JButton createNextButton()
  {
    JButton button = new JButton("Next");
    button.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        // notify wakes one waiting worker; if none is waiting, the click has no effect. The button
        // stays disabled until a flush in Freeze mode enables it.
        synchronized (_sync) {
          _sync.notify();
        }
      }
    });
    button.setEnabled(false);
    return button;
  }

  private static JCheckBox createUpdateCheckBox()
  {
    final JCheckBox checkBox = new JCheckBox("Freeze", false);
    checkBox.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        // Checked: the panes become editable, and workers start blocking in waitToApproveByButton.
        if (checkBox.isSelected()) {
          _requestEditor.setEditable(true);
          _responseEditor.setEditable(true);
        }
        else {
          _requestEditor.setEditable(false);
          _responseEditor.setEditable(false);
          _saveButton.setEnabled(false);

          // doClick does nothing on a disabled button, so it is enabled just for the programmatic
          // click and disabled again.
          _nextRequestButton.setEnabled(true);
          _nextRequestButton.doClick();
          _nextRequestButton.setEnabled(false);
          // every worker that waits is released, not only the one the click wakes
          synchronized (_sync) {
            _sync.notifyAll();
          }
        }
      }
    });
    return checkBox;
  }

  /**
   * Runs on the event thread. The response pane is blanked because the new request has no response
   * yet, and Next is enabled only when Freeze is on, since only then is a worker waiting.
   */
  public static void flushEditorRequest() {
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run() {
        _requestEditor.setEditable(_freezeCheckBox.isSelected());
        _requestEditor.setText(XmlUtils.formatXml(Debugger._request));
        _responseEditor.setText(" ");
        if (_freezeCheckBox.isSelected())
          _nextRequestButton.setEnabled(true);
      }
    });
  }

  public static void flushEditorResponse() {
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run() {
        // Editable only while frozen, matching what the Freeze handler sets.
        _responseEditor.setEditable(_freezeCheckBox.isSelected());
        _responseEditor.setText(XmlUtils.formatXml(Debugger._response));
        if (_freezeCheckBox.isSelected())
          _nextRequestButton.setEnabled(true);
      }
    });
  }

  /**
   * With Freeze off, it returns at once. With Freeze on, the calling worker waits on _sync until
   * Next or unchecking Freeze notifies it, then disables Save and Next. An interrupt is logged,
   * and the worker goes on.
   */
  public static void waitToApproveByButton()
  {
    synchronized (_sync) {
      if (_freezeCheckBox.isSelected())
        synchronized (_sync) {
          try {
            _sync.wait();
            _saveButton.setEnabled(false);
            _nextRequestButton.setEnabled(false);
          }
          catch (InterruptedException e) {
            Tracer.error("InterruptedException", e);
          }
        }
    }
  }
}
