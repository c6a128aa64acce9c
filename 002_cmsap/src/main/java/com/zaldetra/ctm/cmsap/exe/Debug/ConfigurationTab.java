/*
 * Builds a Swing panel with a 10-pixel margin that shows the configuration file's full path, a
 * blank line and the file's whole text in a read-only, scrollable pane. If the file can't be read,
 * the error is traced and shown in the pane in place of the text, so the panel is still returned.
 */
package com.zaldetra.ctm.cmsap.exe.Debug;

import com.zaldetra.ctm.cmsap.exe.CTMAgent;
import com.zaldetra.ctm.cmsap.exe.Configuration;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.awt.BorderLayout;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * Read-only view of the container configuration file.
 */
public class ConfigurationTab
{
    public static JPanel createXMLPanel()
    {
        JPanel configurationPanel = new JPanel();
        configurationPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        configurationPanel.setLayout(new BorderLayout());
        JTextPane editor = new JTextPane();
        editor.setEditable(false);
        String fullPath = CTMAgent.getPathFromSAPData(Configuration.CONFIG_FILE);
        try
        {
            // new String(bytes) decodes the file with the platform's default charset.
            editor.setText(fullPath + "\n\n" + new String(Files.readAllBytes(Paths.get(fullPath))));
        } catch (Exception e)
        {
            // Any failure, a missing file included, ends here rather than leaving the tab without
            // a panel.
            Tracer.error("Can't read " + fullPath + ": " + e.getMessage());
            editor.setText("Can't read " + fullPath + ": " + e.getMessage());
        }
        configurationPanel.add(new JScrollPane(editor), BorderLayout.CENTER);
        return configurationPanel;
    }
}
