package com.zaldetra.ctm.migration.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads an Application Integrator job type definition, apps-repo/&lt;type&gt;/&lt;type&gt;.xml: its root
 * holds the DisplayName attribute, and each Field element a Name and a Type.
 */
@Service
public class XmlReaderForAIJobDefinitions {

    private final Logger logger = LoggerFactory.getLogger(XmlReaderForAIJobDefinitions.class);

    /**
     * Returns {display name: names of the password fields}, or an empty map when the file can't
     * be read.
     */
    public Map<String, List<String>> readXmlForAIJobDefinitions(String absPath) {
        Map<String, List<String>> passwordFieldsPerDisplayName = new HashMap<>();
        try {
            Element jobType = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(absPath)).getDocumentElement();
            List<String> passwordFields = new ArrayList<>();
            NodeList fields = jobType.getElementsByTagName("Field");
            for (int i = 0; i < fields.getLength(); i++) {
                Element field = (Element) fields.item(i);
                if ("password".equalsIgnoreCase(field.getAttribute("Type"))) {
                    passwordFields.add(field.getAttribute("Name"));
                }
            }
            passwordFieldsPerDisplayName.put(jobType.getAttribute("DisplayName"), passwordFields);
        } catch (Exception e) {
            logger.error("Failed to read the job type definition " + absPath, e);
        }
        return passwordFieldsPerDisplayName;
    }
}
