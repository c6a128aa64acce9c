/*
 * Turns an arbitrary object into a SOAP envelope XML string by reflection. The one-argument
 * getRequestXml derives the request element name from the object's class name. The two-argument
 * form parses a fixed envelope skeleton, finds the request element and hands it to the recursive
 * walkers. The first reflactSystinetObject2Xml iterates an object's declared fields and passes
 * each one to the second. The second writes an element or text for that field and recurses back
 * for nested objects and array members. A static flag read once from a system property decides
 * whether fields are visited in reverse declaration order.
 */
package com.zaldetra.ctm.bpi.ifc;

import com.zaldetra.ctm.bpi.ifc.utils.xml.XmlUtils;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class EmApiXmlGenerator
{
    /*
     * The value of this variable (set below) is taken from the system property
     * messagingapi.getDeclaredFields_reverse, e.g. -Dmessagingapi.getDeclaredFields_reverse=yes
     */
    private static boolean _getDeclaredFields_reverse;

    static {
        // This is read only at class load, and only "yes" in any letter case enables reverse
        // order.
        String flag = System.getProperty("messagingapi.getDeclaredFields_reverse");
        if (flag != null && flag.equalsIgnoreCase("yes"))
            _getDeclaredFields_reverse = true;
        else
            _getDeclaredFields_reverse = false;
    }

    public static String getRequestXml (Object request) {
        String name = request.getClass().getName();
        int openPosition = name.lastIndexOf(".");
        // For example, a class a.b.GetJobs_type yields "GetJobs", which becomes "getjobs". If
        // either marker is missing, the whole qualified class name is lowercased, so Properties
        // gives "java.util.properties". A null request throws here before the try block.
        int closePosition = name.lastIndexOf("_type");
        if ((openPosition >= 0) && (closePosition >= 0)) {
              name = name.substring(openPosition + 1, closePosition);
        }
        return getRequestXml(request, name.toLowerCase());
    }

    public static String getRequestXml (Object request, String nameRequest) {
        // Every failure below is swallowed, so callers get an empty string rather than an
        // exception. This includes a null skeleton, which fails at getFirstChild.
        String parsedrequest_string = new String();
        try {
            // generate request result node in the result doc
            Document nodeDoc = createInitialDocument(nameRequest);
            // The element found here becomes the parent of all top-level fields of the request.
            Element requestNode =  (Element) XmlUtils.SelectNodeByXpath(nodeDoc.getFirstChild(), "/Envelope/Body/" + nameRequest);
            Document requestDoc = reflactSystinetObject2Xml (nodeDoc, requestNode, request);
            parsedrequest_string = XmlUtils.writeDocumentAsString(requestDoc, "ISO-8859-1");
        }
        catch (Exception e) {
            // return empty string
        }
        return parsedrequest_string;
    }


    private static Document createInitialDocument (String nameRequest) {
    	Document doc = null;
        // The name is spliced in unescaped, so a name that is not a valid XML name makes the parse
        // fail.
        String request = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" +
                         "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                         "<SOAP-ENV:Body>" +
                         "<ctmem:" + nameRequest + " xmlns:ctmem=\"http://www.zaldetra.com/ctmem/schema620\">" +
                         "</ctmem:" + nameRequest + ">" +
                         "</SOAP-ENV:Body>" +
                         "</SOAP-ENV:Envelope>";

        StringReader stringReader = new StringReader(request);
        InputSource source = new InputSource(stringReader);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setValidating(false);
        factory.setExpandEntityReferences(true);
        try {
	        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        DocumentBuilder parser = factory.newDocumentBuilder();
                doc = parser.parse(source);
        }
        catch (ParserConfigurationException e) {
        }
        catch (IOException e) {
        }
        catch (SAXException e) {
        }
        // The result is null when the factory, the reader or the parser throws any of the three
        // caught exceptions.
        return doc;
    }

    /*
     * PRIVATE reflactSystinetObject2Xml (recursive methods).
     */
    private static Document reflactSystinetObject2Xml (Document resultDoc, Element rtNode, Object inObject) throws Exception {
        // A null object adds nothing, which ends recursion on absent sub-objects.
        if (inObject == null)
                return resultDoc;

        //Get elements of Class
        Field [] fields = inObject.getClass().getDeclaredFields();

        for (int iii = 0; iii < fields.length; iii++) {
            // j maps the loop counter to an index. With three fields, reverse mode visits 2, 1, 0.
            int j;
            if (!_getDeclaredFields_reverse)
                j = iii;
            else
                j = fields.length - iii - 1;

            Field field = fields[j];
            try {
                // A failure here is ignored. The following get may then throw
                // IllegalAccessException, which propagates to getRequestXml and yields an empty
                // string.
                field.setAccessible(true);
            } catch (Exception e) {}

            // Null fields are dropped before the static check, so they produce no element at all.
            if (field.get(inObject) == null)
                continue;
            if (Modifier.isStatic(field.getModifiers()))
                continue;

            String name = field.getName();
            // One surrounding underscore pair is stripped, for example "_name_" becomes "name".
            // The "__" filter below runs on the stripped name, so "___tmp___" becomes "__tmp__"
            // and is skipped.
            if (name.endsWith("_") && name.startsWith("_")) {
                name = name.substring(1, name.length()-1);
            }

            //Filter out the temporary variables
            if (name.startsWith("__"))
                continue;

            Class   type = field.getType();
            boolean isArray = type.isArray();
            boolean discPrivate = Modifier.isPrivate(field.getModifiers());
            boolean discProtected = Modifier.isProtected(field.getModifiers());
            Object  value = field.get(inObject);
            boolean extraNodeFlag = false;

            //Look for a constructor taking (int, Object)
            Class [] arguments = new Class[2];
            arguments[0] = Integer.TYPE;   // the constructor's first parameter is an "int"
            arguments[1] = Object.class;     // the constructor receives an Object

            // The flag becomes true only if a public (int, Object) constructor exists. For arrays
            // only the first element is checked. An empty array or a null first element throws,
            // the error goes to stderr, and the flag stays false.
            try {
                if (!isArray)
                    type.getConstructor(arguments);
                else
                {
                    // if it's an array - check the class of the first element
                    Object firstElement = Array.get(value, 0);
                    firstElement.getClass().getConstructor(arguments);
                }
                extraNodeFlag = true;   // such a constructor exists
            }
            catch (NoSuchMethodException ex) {
                // no such constructor
            }
            catch (Exception e) {
                System.err.println (e.toString());
            }
            //Custom Union Serialize method
            boolean IsValueAndDiscPair = false;
            boolean Is_Value_item = false, Is_Discriminator_item = false;
            // This scans the whole enclosing object, not the current field. The result is
            // therefore the same for every field of an object that declares both "value" and
            // "discriminator".
            for (int j1 = 0; j1 < fields.length; j1++)
            {
                if (fields[j1].getName().equals("value"))
                    Is_Value_item = true;
                if (fields[j1].getName().equals("discriminator"))
                    Is_Discriminator_item = true;

                if (Is_Value_item && Is_Discriminator_item)
                {
                    IsValueAndDiscPair = true;
                    break;
                }
            }

            // Per-field output is appended to rtNode in visiting order, so the field order decides
            // the sibling element order.
            resultDoc = reflactSystinetObject2Xml(resultDoc, rtNode, name, type, value, isArray, extraNodeFlag, discPrivate, discProtected, IsValueAndDiscPair);
        }
        return resultDoc;
    }

    private static Document reflactSystinetObject2Xml (Document resultDoc, Element rtNode,
            String name, Class type, Object value, boolean isArray, boolean extraNodeFlag, boolean discPrivate, boolean discProtected, boolean IsValueAndDiscPair ) throws Exception {
        String prefix = "ctmem";
        String ns = "http://www.zaldetra.com/ctmem/schema620";

        if (value == null)
            return resultDoc;

        // Skip private/protected int discriminator nodes
        if ((discPrivate||discProtected) && (name.equals("disc") ||name.equals("discriminator")) &&
            (type.equals(java.lang.Integer.TYPE) || type.equals(Integer.class)))
            return resultDoc;

        if (isArray==false) { //single value
            Element structElement = null;
            // Every field becomes an element. Except for strings, numbers and booleans, its children
            // come from a recursive call.
            if (!IsValueAndDiscPair) {
                // create a new node with the given name
                structElement = resultDoc.createElementNS(ns, prefix + ":" + name);
                rtNode.appendChild(structElement);
            } else
                // the node is already created by the parent code - do nothing
                structElement = rtNode;

            // Strings, numbers and booleans become text content. All other types are walked as structs.
            if (type.equals(String.class)) {
                Text textNode = resultDoc.createTextNode((String)value);
                structElement.appendChild(textNode);
            } else if(value.getClass().equals(java.lang.Integer.TYPE)) {
                Text textNode = resultDoc.createTextNode(String.valueOf(value));
                structElement.appendChild(textNode);
            } else if(value.getClass().equals(Integer.class)
                    || value instanceof Number || value instanceof Boolean) {
                // Any Number subclass or Boolean is written via toString, for example 5 becomes
                // "5" and true becomes "true".
                Text textNode = resultDoc.createTextNode(value.toString());
                structElement.appendChild(textNode);
            }else {
                // recursively call this method on the subobject node (some of its fields are NODES) - e.g. struct
                resultDoc = reflactSystinetObject2Xml(resultDoc, structElement, value);
            }
        } else  if (isArray) {
            // call the method recursively for each member of the array
            for (int iArr = 0; iArr < Array.getLength(value); iArr++) {
                resultDoc = reflactSystinetObject2Xml(resultDoc, rtNode, name, type.getComponentType(), Array.get(value, iArr), false, extraNodeFlag, discPrivate, discProtected, false);
            }
        } // isArray
        return resultDoc;
    }

}
