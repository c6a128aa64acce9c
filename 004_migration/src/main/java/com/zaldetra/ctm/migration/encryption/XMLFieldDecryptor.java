package com.zaldetra.ctm.migration.encryption;

import com.zaldetra.ctm.migration.data.PassConvType;
import com.zaldetra.ctm.migration.encryptor.AftEncryptor;
import com.zaldetra.ctm.migration.encryptor.EncryptorLocalAgentContext;
import com.zaldetra.ctm.migration.encryptor.EncryptorOldLocalContext;
import com.zaldetra.ctm.migration.encryptor.EncryptorStrategy;
import com.zaldetra.ctm.migration.utils.GeneralConstantsAndUtils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Converts the password fields of cm_accounts.xml between the agent's local key and the global
 * key. Each Account element names its job type (the apps-repo folder name) in its Type attribute
 * and holds its fields as Property elements with a Name attribute.
 */
@Service
public class XMLFieldDecryptor {

    private final Logger logger = LoggerFactory.getLogger(XMLFieldDecryptor.class);

    /**
     * Rewrites the file with the listed fields of each account converted, and adds each account's
     * type to typesFound. Returns false, leaving the file as it was, when anything fails.
     */
    public boolean readXMLFile(File cmAccountsFile, PassConvType passwordConversionType, Map<String, List<String>> passwordFieldsPerType,
                               String storedAgentEncryptionMode, Set<String> typesFound) {
        if (cmAccountsFile == null) {
            return false;
        }
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(cmAccountsFile);
            // GCM agents keep prefixed CtmStringEncryptors values, older agents the fixed-IV CBC form.
            boolean gcmMode = GeneralConstantsAndUtils.AES_256_GCM.equals(storedAgentEncryptionMode);
            EncryptorLocalAgentContext agentContext = gcmMode ? new EncryptorLocalAgentContext(GeneralConstantsAndUtils.GENERAL_LOCAL_KEY) : null;
            EncryptorOldLocalContext oldContext = new EncryptorOldLocalContext(new EncryptorStrategy.AESCBC_AgentEncryptor(), GeneralConstantsAndUtils.GENERAL_LOCAL_KEY);

            NodeList accounts = document.getElementsByTagName("Account");
            for (int i = 0; i < accounts.getLength(); i++) {
                Element account = (Element) accounts.item(i);
                String type = account.getAttribute("Type");
                typesFound.add(type);
                List<String> passwordFields = passwordFieldsPerType.getOrDefault(type, List.of());
                NodeList properties = account.getElementsByTagName("Property");
                for (int j = 0; j < properties.getLength(); j++) {
                    Element property = (Element) properties.item(j);
                    String value = property.getTextContent();
                    if (passwordFields.contains(property.getAttribute("Name")) && !value.isEmpty() && !GeneralConstantsAndUtils.EMPTY_PASSWD.equals(value)) {
                        if (passwordConversionType == PassConvType.LOCAL_TO_GLOBAL) {
                            String plain = gcmMode ? agentContext.decrypt(value) : oldContext.decrypt(value);
                            property.setTextContent(AftEncryptor.encryptorGlobalContext.encrypt(plain));
                        } else {
                            String plain = AftEncryptor.encryptorGlobalContext.decrypt(value);
                            property.setTextContent(gcmMode ? agentContext.encrypt(plain, GeneralConstantsAndUtils.AES_256_GCM) : oldContext.encrypt(plain));
                        }
                    }
                }
            }
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(cmAccountsFile));
        } catch (Exception e) {
            logger.error("Failed to convert the password fields of " + cmAccountsFile, e);
            return false;
        }
        return true;
    }
}
