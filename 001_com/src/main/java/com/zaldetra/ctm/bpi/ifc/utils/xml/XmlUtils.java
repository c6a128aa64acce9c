/*
 * Static helpers that parse XML into namespace-aware DOM documents, serialize documents and nodes
 * back to text, and read or edit values found by a small hand-written XPath-like path language. A
 * path is split into segments at slashes outside quoted values; each segment is a name, '.', '..'
 * or '*' with an optional bracket condition made of attribute tests, child-path tests and a
 * 0-based position. GetNodesByXpath and GetNodeByXpath walk the segments recursively, and
 * ValidateNodeAttribues tests each candidate. The plural selector and everything built on it
 * (GetString, the typed getters, GetAttribute with a path, hasNode) work on deep copies collected
 * under a detached element, while SelectNodeByXpath returns live nodes, which is why the setters
 * and CreateElementBefore use it. All parsing goes through one lazily created, shared
 * DocumentBuilderFactory, and most failures are rethrown as plain Exceptions whose message begins
 * with szXMLErrorPrefix.
 */
package com.zaldetra.ctm.bpi.ifc.utils.xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlUtils
    {
    /**
     * Created on first use by getXMLDocBuilder and then reused by every parse; it is only read and
     * written inside that synchronized method.
     */
    private static DocumentBuilderFactory dbf = null;
    /**
     * Prefix put on the messages of most exceptions thrown here; because wrappers rewrap
     * exceptions from inner calls, a message can carry it more than once, for example
     * getXMLRootNode over a failed parse.
     */
    final public static String szXMLErrorPrefix = "XmlUtils error: " ;

    public static final String XPATH_PATH_SEPERATOR = "/";
    public static final String XPATH_PATH_DESENDENT_SEPERATOR = "//";


    public static final String XML_ENCODING_ISO_8859_1= "ISO-8859-1";

    public static final  String XML_ENCODING_UTF_8= "UTF-8";

/**
 * Returns copies, not the document's own nodes: each match is deep-cloned under a detached
 * temporary element and that element's child list is returned, so edits to the results never reach
 * the source document. Use SelectNodeByXpath when the live node is needed.
 */
public static NodeList SelectNodesByXpath(Node node,  String Xpath) throws Exception
    {
    Element tempElement;
    boolean bDecendant = false;

    // A Document argument is replaced by its root element; for any other node the cast fails and
    // the node is kept. So from a document, 'a' matches children of the root, while '/r' is needed
    // to match a root element r itself.
    try {
             node = ( ((Document)node).getDocumentElement());
          }
          catch(ClassCastException ex){ // focus document.
          }

    // The temporary element must come from the same document so the clones can be appended to it;
    // it is never attached to the tree.
    Document dd = node.getOwnerDocument();

    // matching nodes are collected as clones under a temporary element
    tempElement = dd.createElementNS("uri:apptemporary", "temporary_node");




  // '//' is tested before '/' because every descendant path also starts with '/'. Both absolute
  // forms restart from the owner document, so the starting node only picks which document is
  // searched.
  if ( Xpath.startsWith(XPATH_PATH_DESENDENT_SEPERATOR)) {
          node = node.getOwnerDocument();
          Xpath = Xpath.substring(XPATH_PATH_DESENDENT_SEPERATOR.length());
          bDecendant = true;
  }
  else if ( Xpath.startsWith(XPATH_PATH_SEPERATOR)) {
         node = node.getOwnerDocument();
          Xpath = Xpath.substring(XPATH_PATH_SEPERATOR.length());
         }



    GetNodesByXpath(node, Xpath, tempElement, bDecendant);

    // A live list of tempElement's children; a path that matches nothing gives length 0 rather
    // than null.
    NodeList nodeList =  tempElement.getChildNodes();

    tempElement=null;

    return nodeList;


    }

/**
 * Returns the first copy in walk order, or null when nothing matches; like its caller, the node is
 * detached from the source document.
 */
public static Node SelectSingleNodeByXpath(Node node,  String Xpath) throws Exception
    {
     NodeList nl = SelectNodesByXpath(node, Xpath);
    if (nl.getLength() > 0)
        {
        return nl.item(0);
        }
    return null;
    }

 /**
  * Works on the live node from SelectNodeByXpath, so the change lands in the document. It writes
  * the value of the first child, and an element with no children first gets a new text node.
  */
 public static void setNodeValue(Node node, String sXpath, String strVal )
                                            throws Exception
    {
    Node fNode;

    fNode = SelectNodeByXpath(node, sXpath);
    if (fNode == null)  // node not found
        {
            throw new Exception(XmlUtils.szXMLErrorPrefix + "Node not found for Xpath:" + sXpath);
        }

     Node childNode = fNode.getFirstChild();
    if (childNode ==null)
        {  // none exsiting value?

        // The new text node already holds strVal; the set below repeats the same value so both
        // cases share one path.
        fNode.appendChild(fNode.getOwnerDocument().createTextNode(strVal));
         childNode = fNode.getFirstChild();
        }



    // Only has an effect when the first child is a text-like node; per DOM, setting the node value
    // of an element does nothing.
    childNode.setNodeValue(strVal);
    }

public static boolean CheckAttribuesByXpath(Node node,  String Xpath) throws Exception
    {
Properties xp = XpathParseAtributesCondition(Xpath);

        return ValidateNodeAttribues(node, xp, 0 );
    }


/**
 * Returns the value of the first child of the first match, which is its text when that child is a
 * text node; a missing node, a childless node or a first child whose value is null (an element)
 * all give an empty string, never null.
 */
public static String GetString(Node node,  String Xpath) throws Exception
    {
    String sRV = new String();

    try {

            Node fNode =  XmlUtils.SelectSingleNodeByXpath(node,Xpath);
            if (fNode == null) // node not found
                {
                     return sRV;
                }

             Node childNode = fNode.getFirstChild();

            if (childNode == null)
                return sRV;
            else
                {
                sRV = childNode.getNodeValue();
                if (sRV == null)
                    sRV = new String();
                }
        }

        catch(Exception e)
            {
            // Any failure, including a malformed path, is rethrown with the prefix added to the
            // original message.
            throw new Exception(XmlUtils.szXMLErrorPrefix + e.getMessage());

            }
        return sRV;
    }

/**
 * Empty text, a missing node included, gives 0; otherwise Long.parseLong must accept the whole
 * string, so ' 42' or '4.2' raise an Exception carrying the parse error message.
 */
public static long GetLong(Node node,  String Xpath) throws Exception
	{
	long lRV = 0;

    try {

        
        String sVal = XmlUtils.GetString(node,Xpath);
        if (sVal.length() == 0)
        	return 0;
        
        lRV = Long.parseLong(sVal);
        }
        
        catch(Exception e)
            {
            throw new Exception(XmlUtils.szXMLErrorPrefix + e.getMessage());
            }
        return lRV;
	}

/**
 * Only the exact strings '1' and 'true' give true; 'TRUE', 'yes', empty text or a missing node all
 * give false, and an unknown value never throws.
 */
public static boolean GetBoolean(Node node,  String Xpath) throws Exception
	{
	Boolean bRV;

    try {   
        String sVal = XmlUtils.GetString(node,Xpath);
        bRV = new Boolean(sVal.equals("1")|| sVal.equals("true"));
     }
        
        catch(Exception e)
            {
            throw new Exception(XmlUtils.szXMLErrorPrefix + e.getMessage());
            }
        return bRV;
	}

/**
 * Same rules as GetLong but with Float.parseFloat, which accepts surrounding whitespace and forms
 * such as '1e3'.
 */
public static float GetFloat(Node node,  String Xpath) throws Exception
    {
    float fRV = (float) 0.0;

    try {


        String sVal = XmlUtils.GetString(node,Xpath);
        if (sVal.length() == 0)
            return 0;

        fRV = Float.parseFloat(sVal);
        }

        catch(Exception e)
            {
            throw new Exception(XmlUtils.szXMLErrorPrefix + e.getMessage());
            }
        return fRV;
    }


/**
 * Reads an attribute straight from the given node, without any path; an absent attribute throws,
 * while a present one with a null value gives an empty string.
 */
public static String GetAttribute(Node node, String sAttributeName) throws Exception
    {
    String sVal;
    Node  namedItem;


    NamedNodeMap nodeMap = node.getAttributes();
    namedItem= nodeMap.getNamedItem(sAttributeName);

    if(namedItem == null)
        {   // attribute not found.
        throw new Exception("GetAttribute:" + sAttributeName + " not found");

        }
    sVal = namedItem.getNodeValue();
    if (sVal == null) // for empty attribute value
        sVal = "";
    return sVal;
    }

/**
 * Both a missing node and a missing attribute throw, with the path in the message; the attribute
 * is read from a copy of the matched node.
 */
public static String GetAttribute(Node node,  String Xpath, String sAttributeName) throws Exception
    {
   String sVal;
   Node  namedItem;

    Node nodeDest = SelectSingleNodeByXpath(node,Xpath);
    if (nodeDest == null)
        {   // Xpath not found
        throw new Exception("GetAttribute: node Xpath: " + Xpath + " not found");
        }

    NamedNodeMap nodeMap = nodeDest.getAttributes();
    namedItem= nodeMap.getNamedItem(sAttributeName);

    if(namedItem == null)
        {   // attribute not found.
        throw new Exception("GetAttribute:" + sAttributeName + " not found in Xpath:" + Xpath);

        }
    sVal = namedItem.getNodeValue();
    if (sVal == null) // for empty attribute value
        sVal = "";
    return sVal;
    }

// used for qualified names, retrieves the local part
public static String GetAttributeLocalValue(Node node,  String Xpath, String sAttributeName) throws Exception
    {
    // Everything after the first colon is kept: 'xs:string' gives 'string', 'a:b:c' gives 'b:c',
    // and with no colon indexOf returns -1, so the whole value is returned.
    String sFullVal = GetAttribute(node,   Xpath,  sAttributeName);

//get the local part
  String sVal =  sFullVal.substring(sFullVal.indexOf(":")+1, sFullVal.length());


    return sVal;
    }

  /**
   * The text is read through a StringReader, so no byte decoding takes place and an encoding named
   * in the XML declaration does not change how it is read.
   */
  public static Document getXMLDocument(StringBuffer XMLBody) throws Exception
      {
      try {
          StringReader reader = new StringReader(XMLBody.toString());
          Document doc = getXMLDocument(new InputSource(reader));
          if(doc == null) {
              throw new Exception(szXMLErrorPrefix + "doc == null" );
          }else {
              return (doc);
          }
        }
        catch(Exception e)
          {
          throw new Exception(szXMLErrorPrefix + e.getMessage());
          }
      }

  /**
   * The parser reads raw bytes and works out the encoding itself from a byte-order mark or the XML
   * declaration, defaulting to UTF-8.
   */
  public static Document getXMLDocument(byte[] XMLBody) throws Exception
          {
          try {
              Document doc = getXMLDocBuilder().parse(new ByteArrayInputStream(XMLBody));

              if(doc == null) {
                  throw new Exception(szXMLErrorPrefix + "doc == null" );
              }else {
                  return (doc);
              }
            }
            catch(Exception e)
              {
              throw new Exception(szXMLErrorPrefix + e.getMessage());
              }
          }


  public static Node getXMLRootNode(byte[] XMLBody) throws Exception
   {
   try {
    Document doc = getXMLDocument(XMLBody);
    return (doc.getDocumentElement());
        }
        catch(Exception e)
          {
          throw new Exception(szXMLErrorPrefix + e.getMessage());
          }
   }

  /**
   * The string is a file path, not XML text; use getXMLDocumentFromString for text. A relative
   * path resolves against the working directory.
   */
  public static Document getXMLDocument(String inputFileName) throws Exception
          {
          try {
              Document doc = getXMLDocBuilder().parse(new File(inputFileName));
              if(doc == null) {
                  throw new Exception(szXMLErrorPrefix + "doc == null" );
              }else {
                  return (doc);
              }
            }
            catch(Exception e)
              {
              throw new Exception(szXMLErrorPrefix + e.getMessage());
              }
          }


  public static Node getXMLRootNode(String inputFileName) throws Exception
    {
    try {
        Document doc = getXMLDocument(inputFileName);

            return (doc.getDocumentElement());
        }
        catch(Exception e)
          {
          throw new Exception(szXMLErrorPrefix + e.getMessage());
          }
    }

  public static Document getXMLDocument(InputSource inputSource) throws Exception
            {
            try {
                Document doc = getXMLDocBuilder().parse(inputSource);
                if(doc == null) {
                    throw new Exception(szXMLErrorPrefix + "doc == null" );
                }else {
                    return (doc);
                }
              }
              catch(Exception e)
                {
                throw new Exception(szXMLErrorPrefix + e.getMessage());
                }
            }

        public static Node getXMLRootNode(InputSource inputSource) throws Exception
          {
          try {
              Document doc = getXMLDocument(inputSource);

                  return (doc.getDocumentElement());
              }
              catch(Exception e)
                {
                throw new Exception(szXMLErrorPrefix + e.getMessage());
                }
          }

  public static Document getXMLDocument(InputStream inputStream) throws Exception
        {
        try {
            Document doc = getXMLDocBuilder().parse(inputStream);

            if(doc == null) {
                throw new Exception(szXMLErrorPrefix + "doc == null" );
            }else {
                return (doc);
            }
          }
          catch(Exception e)
            {
            throw new Exception(szXMLErrorPrefix + e.getMessage());
            }
        }

      public static Node getXMLRootNode(InputStream inputStream) throws Exception
        {
        try {
            Document doc = getXMLDocument(inputStream);

            return (doc.getDocumentElement());

            }
            catch(Exception e)
              {
              throw new Exception(szXMLErrorPrefix + e.getMessage());
              }
        }

 /**
  * Replaces internal references in place: every element under childNode whose href is '#id' gets
  * deep copies of the child elements of the element whose id attribute equals id, and then loses
  * its href. The first lookup scans the whole owner document and returns early when no element
  * there has an href.
  */
 public static void hrefResolve(Node childNode) throws Exception
     {
     Node node;
     try {
            if (SelectSingleNodeByXpath(childNode, "//*[@href]" ) == null)
                return;



          // Traversal starts at childNode's children, so an href on childNode itself is left
          // alone.
          NodeList nodes = childNode.getChildNodes();

                for(int i = 0; i < nodes.getLength(); i++)
                        {
                        node = nodes.item(i);
                        hrefResolveTravers(childNode,  node );
                        }
           }
           catch(Exception e)
             {
             throw new Exception(szXMLErrorPrefix + e.getMessage());
             }



    }

/**
 * Post-order walk: children are resolved before the node itself, so the copies appended to this
 * node are never walked, and any href inside them stays unless its target was already resolved
 * earlier in the walk.
 */
protected static void hrefResolveTravers(Node rootNode, Node node) throws Exception
    {
    try {
        // Text, comment and other nodes without a local name are skipped together with their
        // subtrees.
        if (node.getLocalName() == null)
            return;


        // do the children first (hrefs in the child element);
         NodeList nodes = node.getChildNodes();

                for(int i = 0; i < nodes.getLength(); i++)
                        {
                        hrefResolveTravers(rootNode, nodes.item(i));
                        }

        // '.' with a condition tests only this node for an href attribute, without looking at its
        // descendants.
        if (XmlUtils.SelectSingleNodeByXpath(node, ".[@href]" )== null)
            return;

        // resolve the href;
        String hrefStr = XmlUtils.GetAttribute(node, "href");
        // Values not starting with '#' are left untouched, attribute included; for example
        // 'other.xml#a' stays as it is.
        if (!hrefStr.startsWith("#"))
           return;  // got only internal hrefs for now;

        String id = hrefStr.substring(1);

        // The id search spans the whole document of rootNode, not just its subtree, and the match
        // is a copy; when several elements share the id the first in walk order wins, and when
        // none is found the href is kept.
        Node idNode = XmlUtils.SelectSingleNodeByXpath(rootNode, "//*[@id='" + id + "']");

        if (idNode == null)
            return;

        // '*' picks element children only, so text directly inside the target is not copied; a
        // target <g id='p'><x/>hi<y/></g> gives copies of x and y.
        NodeList Children = XmlUtils.SelectNodesByXpath(idNode, "*" );

        for (int i=0; i< Children.getLength(); i++)
                {
                // The items are children of the detached temporary element, so cloning them again
                // lets appendChild take them without moving them out of the list being looped
                // over.
                node.appendChild(Children.item(i).cloneNode(true));
                }

        // Removing href marks the node as resolved, so a later hrefResolve call skips it.
        node.getAttributes().removeNamedItem("href");
        }
        catch(Exception e)
          {
          throw new Exception(szXMLErrorPrefix + e.getMessage());
          }
    }


  /**
   * Builders come from one shared factory, but each call gets a fresh builder; the synchronized
   * lock covers the lazy setup of dbf and the creation of the builder.
   */
  protected  static synchronized DocumentBuilder getXMLDocBuilder()
              throws IllegalArgumentException
          {
          try {
              DocumentBuilder builder = null;
              if (dbf ==null)
                  {
                  dbf = DocumentBuilderFactory.newInstance();

                  // Namespace awareness is required: every matcher here compares getLocalName(),
                  // which is null for elements parsed without it, so no path would match.
                  dbf.setNamespaceAware(true);

                  // No DTD validation; entity references are replaced by their text rather than
                  // kept as EntityReference nodes, which have no element local name and would be
                  // skipped.
                  dbf.setValidating(false);
                  dbf.setExpandEntityReferences(true);
                  }
                 builder = dbf.newDocumentBuilder();

                // Every builder hands entity resolution, including any external DTD named by a
                // DOCTYPE, to a DummyEntityResolver.
                builder.setEntityResolver(new DummyEntityResolver());


                return builder;
            }
            catch(ParserConfigurationException e)
            {
            throw new IllegalArgumentException(e.toString());
            }

          }

/**
 * Returns the index of the first '/' that lies outside a quoted condition value, or Xpath.length()
 * when there is none.
 */
protected static int SplitXpath(String Xpath) throws Exception
    {
    int iSplit;
    String szName = "";
    String szCondition = "";


    int iPathCount = 0;
    int iConStart = -1;
    int iConEnd = -1;
    int iSquear = -1 ;
    int iParentheses = -1;
    int iDQuote= -1;




    // split the path, skipping separators inside quoted condition values
    iSplit = Xpath.indexOf(XPATH_PATH_SEPERATOR);
    int iEqual = Xpath.indexOf("=");
    int iSearchStart=0;


    // The loop runs only while an '=' comes before the candidate slash, since only then can the
    // slash sit inside a value; a slash at index 0 ends it at once and yields 0. Example
    // a[@p="x/y"]/b: the first slash is at 7 and '=' at 4, the quote closes at 9, the search
    // resumes at 10, and 11 is returned, giving the segment a[@p="x/y"] and the rest /b.
    while (iSplit> 0 && iEqual > 0 && iEqual < iSplit)
        {
        int iConStartSQ = Xpath.indexOf("='", iSearchStart);
        int iConStartDQ = Xpath.indexOf("=\"", iSearchStart);
        // An '=' followed by a quote skips to the matching quote; an unquoted '=' only advances
        // past itself, so an unquoted value containing '/' is still split there.
        if (iEqual == iConStartSQ )   // singel =', inside attribute
            {
            iConEnd = Xpath.indexOf("'", iEqual + 2);
            if ( iConEnd < 0 )
                {
                throw new Exception ("XPath - missing matching ' in: " + Xpath.substring(iEqual)) ;
                }
            iSearchStart = iConEnd + 1;
            }
        else if (iEqual == iConStartDQ )   // DQ =", inside attribute
            {
            iConEnd = Xpath.indexOf("\"", iEqual + 2);
            if ( iConEnd < 0 )
                {
                throw new Exception ("XPath - missing matching \" in: " + Xpath.substring(iEqual)) ;
                }
            iSearchStart = iConEnd + 1;
            }
         else
            iSearchStart = iEqual + 1;

        iSplit = Xpath.indexOf(XPATH_PATH_SEPERATOR, iSearchStart);
        iEqual = Xpath.indexOf("=", iSearchStart);

        }

    if(iSplit < 0)
        iSplit = Xpath.length();


    return iSplit;
    }

 /**
  * Evaluates the first segment of Xpath against node and recurses on the rest, appending a deep
  * clone of every full match to tempElement in walk order; bDecendant makes the segment match any
  * descendant instead of only children.
  */
 protected static void GetNodesByXpath(Node node, String Xpath, Element  tempElement, boolean bDecendant) throws Exception
     {

     boolean bNextDecendant = false;

    int iSplit = SplitXpath(Xpath);

    String szName = Xpath.substring(0, iSplit);
    String szNextPath = Xpath.substring(iSplit);

    // The separator after the segment sets the next step's mode: '//' makes it a descendant search
    // and '/' a child search; for example 'a//b' finds every b under each matching a.
    if(szNextPath.startsWith(XPATH_PATH_DESENDENT_SEPERATOR)) {
        bNextDecendant = true;
        szNextPath = Xpath.substring( iSplit + XPATH_PATH_DESENDENT_SEPERATOR.length() );
    } else if (szNextPath.startsWith(XPATH_PATH_SEPERATOR)) {
        szNextPath = Xpath.substring(iSplit + XPATH_PATH_SEPERATOR.length() );
    }


    // parse the current segment



    String szElemName  = XpathParseElemnamePart(szName);
    Properties xp = XpathParseAtributesCondition(szName);


    NodeList Children = null;

    // '.' and '..' are tested with position 0, so a numeric condition on them only passes as [0].
    if(szElemName.equals("."))
         {    // current node

        if (!(ValidateNodeAttribues(node, xp, 0 )))
            return; // not maching condition

        if (szNextPath.equals(""))
            {
           tempElement.appendChild(node.cloneNode(true));
            }
        else
            {
            GetNodesByXpath(node, szNextPath, tempElement, bNextDecendant);
            }
        return;
         }

    if (szElemName.equals(".."))
        {  // parent node.
        Node parentNode = node.getParentNode();


        if (!(ValidateNodeAttribues(parentNode, xp, 0 )))
            return; // not maching condition

            if (szNextPath.equals(""))
            {

                tempElement.appendChild(parentNode.cloneNode(true));

            }
            else
            {
             GetNodesByXpath(parentNode, szNextPath, tempElement, bNextDecendant);
             }
             return;

        }



      // now  try all children with szElemName + attribute condition
    if  (bDecendant)
        {       // get all the decendents by tag name.

        // Descendants are listed from a deep clone of node, so the nodes matched here and all
        // later steps belong to that copy rather than the document; when node is a Document the
        // cast fails and the next block lists the live document instead.
        if (Children == null)
            {
            try {
                    Element ellement;
                    ellement = (Element) (node.cloneNode(true));
                   // Namespace '*' with a name matches the local name exactly, case included, and
                   // excludes node itself; the loop below checks the name again.
                   Children = ellement.getElementsByTagNameNS("*", szElemName);
                }
                catch(ClassCastException ex){ // chheck document.

                    }
            }

        if (Children == null)
            {

            try {
                    Document doc;
                    doc =   (Document) node;
                    // On a Document the list starts at the root element, so '//r' can match the
                    // root.
                    Children = doc.getElementsByTagNameNS("*", szElemName);
                }
                catch(ClassCastException ex){ // empty children;

                    }
            }
        if (Children == null)
                throw new Exception("node is not Element nor document, cant find decendents");
        }
    else
        { // tag children
        // Child mode takes every child node; text and comments are dropped by the local-name test
        // below.
        Children = node.getChildNodes();
        }
    // iSiblings counts only candidates whose name matches, starting at 0, and in descendant mode
    // it counts across all matching descendants, not just siblings; for example 'item[1]' picks
    // the second item.
    int iSiblings = 0;

    long iCount = 0;
    if (Children!=null)
    iCount = Children.getLength();

    if(Children != null && iCount > 0)
        {
        for(int count = 0; count < iCount; count++)
            {

            Node child = Children.item(count);

            // Names are compared ignoring case, so 'Item' also matches <item>, and '*' matches any
            // element.
            if (child != null  && child.getLocalName() != null &&
                (child.getLocalName().equalsIgnoreCase(szElemName ) || szElemName.equals("*")))
                {

                // The counter advances before the condition result is known, so a position counts
                // among name matches, not among condition matches.
                if ( ValidateNodeAttribues(child, xp, iSiblings++ ) )
                        {

                        if (szNextPath.equals(""))
                            {
                            // check last condition
                            tempElement.appendChild(child.cloneNode(true));
                            continue;
                            }

                        // Each matching child continues on its own, so results from several
                        // branches collect in the same tempElement.
                        GetNodesByXpath(child,  szNextPath,  tempElement, bNextDecendant);
                    }

                }
            }



        }
        return ;
     }

 /**
  * Returns true when node meets every key in xp and stops at the first failure; an empty xp
  * passes. Properties iterates in no fixed order, which only affects which failing key ends the
  * loop.
  */
 protected static boolean ValidateNodeAttribues(Node node, Properties xp, int iSibling) throws Exception
    {
    boolean bRV = true;
    Enumeration keys = xp.keys();


    while(keys.hasMoreElements() && bRV == true)
        {
        String key = (String)keys.nextElement();
        String val = xp.getProperty(key);


        // validate the node attribute
         if (key.startsWith("@"))
             {   // attribute condition
            // '@name' keys need the attribute to exist; a non-empty value must also equal it
            // ignoring case, while an empty value only tests presence.
            String attributeName = key.substring(1);

             Node namedItem;

             NamedNodeMap nodeMap = node.getAttributes();
                    namedItem= nodeMap.getNamedItem(attributeName);

                if(namedItem == null)
                    bRV = false;    // attribute not found;

                if (!(namedItem == null || val.equals("")))
                    if (!(namedItem.getNodeValue().equalsIgnoreCase(val)))
                        bRV = false;    // attribute value does no matcch


                continue;   // done with attribute
                }
        int iIndex =  -1;
        try {
                // Any key that parses as an int is a position: it passes only when it equals
                // iSibling, the 0-based index handed in by the caller.
                iIndex = Integer.parseInt( key );
             }
             catch(NumberFormatException ex){
                iIndex = -1;
            }

        if ( iIndex != -1)
          {
            bRV = (iIndex == iSibling);
            continue;
          }

        NodeList Children = null;


        // Any other key is a relative path evaluated from node, such as 'title' or 'a/b'; it
        // passes when the path finds at least one node.
        Children = XmlUtils.SelectNodesByXpath(node,key );

      if (Children != null)
        {
        if (Children.getLength() == 0)
            bRV = false;    // xpath item not found;

        // With a value, one of the found nodes must have first-child text equal to it ignoring
        // case; key title with value 'T' passes for <title>t</title>.
        if (!val.equals("")) // Xpath value specified - one of the items must match it
            {
            bRV = false;
            String cVal;
            for (int idx = 0; idx < Children.getLength(); idx++)
                {
                cVal = XmlUtils.GetString( Children.item(idx), "." );

                if ( val.equalsIgnoreCase(cVal))
                    {
                    bRV =true;
                    break;
                    }

                }


            }




        }




    }


    return  bRV ;
    }

 /**
  * Returns the text before the first '[', or the whole segment when there is none; nothing is
  * trimmed, so 'a [x]' keeps a trailing space and matches no element.
  */
 protected static String XpathParseElemnamePart(String Xpath) throws Exception
     {
     String szRV = "";
     int iSquear;

      iSquear = Xpath.indexOf("[");
      if (iSquear >= 0)
         Xpath = szRV = Xpath.substring(0, iSquear);





     return Xpath;
     }

 /**
  * Parses everything after the first '[' into key/value pairs; a segment with no '[' gives an
  * empty set. The trimmed text must end with ']', otherwise an Exception is thrown.
  */
 protected static Properties XpathParseAtributesCondition(String Xpath) throws Exception
     {


     int iConStart = -1;
     int iConEnd = -1;
     int iSquear = -1 ;
     int iConStartSQ;
     int iConStartDQ;
     Properties xp = new Properties();

      iSquear = Xpath.indexOf("[");
      if (iSquear < 0)
          return xp;

      String szCondition = Xpath.substring(iSquear+1) ;

      Xpath.substring(0, iSquear);

      szCondition = szCondition.trim();
      if (szCondition.endsWith("]") == false)
          throw new Exception ("Xpath condtion is not terminated by ] in : " + szCondition) ; // not found

      // remove ']' at the end
      szCondition = szCondition.substring(0, szCondition.length() - 1) ;

      // parse the condition part

      while (true)
      {

          String szPart1 = "";
          String szPart2 = "";
          int i1 = -1, i2 = -1;

          szCondition = szCondition.trim();

          if (szCondition.length() == 0 )
              break;

          // Tokens are split at the first space before '=' is looked at, so '=' must touch both
          // name and value: '[@a = x]' yields the keys '@a', '' and 'x', each with an empty value,
          // rather than @a=x.
          int iSplit = szCondition.indexOf(' ');
          int iEqual = szCondition.indexOf('=');

          // A bare token such as '@id', '2' or 'title' is stored with an empty value, meaning a
          // presence, position or existence test.
          if (iSplit < 0    && iEqual < 0)  // only name the taken
              {
              xp.put(szCondition, "");
              szCondition = "";
              }

          else if ((iSplit >= 0 && iEqual < 0) ||
               (iSplit >= 0 && iEqual >=  0 && iSplit < iEqual))
              {   // attribute without a value
              xp.put(szCondition.substring(0,iSplit ), "");
              szCondition  = szCondition.substring(iSplit+1);
              }

          else
          {
          String attributeName = szCondition.substring(0, iEqual).trim();

          // A quote right after '=' makes the value run to the next quote of the same kind, so it
          // may contain spaces or '/': [@t="a b"] gives @t = a b. This only works when no space
          // comes before the '='.
          if ((iConStartSQ = szCondition.indexOf("='")) == iEqual ) // singel =', inside attribute
           {


              if (( iConEnd = szCondition.indexOf("'", iEqual + 2)) < 0 )
                  {
                  throw new Exception ("XPath - missing matching \" in: " + szCondition.substring(iEqual)) ;
                  }
              xp.put(attributeName, szCondition.substring(iEqual+2, iConEnd));
              szCondition = szCondition.substring(iConEnd+1);

              }

          else if ((iConStartDQ = szCondition.indexOf("=\"")) == iEqual ) // DQ =", inside attribute
          {


             if (( iConEnd = szCondition.indexOf("\"", iEqual + 2)) < 0 )
                 {
                 throw new Exception ("XPath - missing matching \" in: " + szCondition.substring(iEqual)) ;
                 }
             xp.put(attributeName, szCondition.substring(iEqual+2, iConEnd));
             szCondition = szCondition.substring(iConEnd+1);

             }
          else
              {   // no quotes;
                  // Unquoted values end at the next space or at the end, so '[@id=7 0]' gives
                  // @id=7 and the position 0.
                  iConStart = iEqual + 1;
                  if ((iConEnd = szCondition.indexOf(' ', iConStart) ) > 0)
                      {   // there is more attribute in there.
                      xp.put(attributeName, szCondition.substring(iConStart, iConEnd));
                      szCondition = szCondition.substring(iConEnd + 1);
                      }
                  else
                      {   // last item.
                      xp.put(attributeName, szCondition.substring(iConStart) );
                      szCondition = "" ;
                      }
              }
          }

          szCondition = szCondition.trim();

          // A leading 'and ' between terms is dropped, so 'and' is only a separator; 'or' has no
          // meaning and becomes a bare key. A key repeated later overwrites the earlier value in
          // the Properties.
          if (szCondition.startsWith("and "))
              szCondition = szCondition.substring(4);



          }  // end while


     return xp;
       }

/**
 * Same start rules as SelectNodesByXpath, but returns the first live match from the document, or
 * null, without copying.
 */
public static Node SelectNodeByXpath(Node node,  String Xpath) throws Exception
    {
    boolean bDecendant = false;

    try {
             node = ( ((Document)node).getDocumentElement());
          }
          catch(ClassCastException ex){ // focus document.
          }

          if ( Xpath.startsWith(XPATH_PATH_DESENDENT_SEPERATOR))
                  {
                  node = node.getOwnerDocument();
                  Xpath = Xpath.substring(XPATH_PATH_DESENDENT_SEPERATOR.length());
                  bDecendant = true;
                  }
          else if ( Xpath.startsWith(XPATH_PATH_SEPERATOR))
                 {
                 node = node.getOwnerDocument();
                 Xpath = Xpath.substring(XPATH_PATH_SEPERATOR.length());
                 }

        return GetNodeByXpath(node, Xpath, bDecendant);
    }

 /**
  * Depth-first: tries matching children in order, recursing into each, and returns the first full
  * match; a candidate whose remaining path finds nothing leads on to the next candidate.
  */
 protected static Node GetNodeByXpath(Node node, String Xpath, boolean bSearchDecendant) throws Exception
     {

    Node rv = null;

    boolean bNextDecendant = false;

    int iSplit = SplitXpath(Xpath);

    String szName = Xpath.substring(0, iSplit);
    String szNextPath = Xpath.substring(iSplit);

     long iCount = 0;

    if(szNextPath.startsWith(XPATH_PATH_DESENDENT_SEPERATOR)) {
        bNextDecendant = true;
        szNextPath = Xpath.substring(iSplit + XPATH_PATH_DESENDENT_SEPERATOR.length());
    } else if (szNextPath.startsWith(XPATH_PATH_SEPERATOR)) {
        szNextPath = Xpath.substring(iSplit + XPATH_PATH_SEPERATOR.length());
    }


    // parse the current segment



    String szElemName  = XpathParseElemnamePart(szName);
    Properties xp = XpathParseAtributesCondition(szName);



    int iSiblings = 0;
    if(szElemName.equals("."))
    {    // current node

        if (!(ValidateNodeAttribues(node, xp, iSiblings++ )))
            return rv; // not maching condition

        if (szNextPath.equals(""))
            {
            rv = node;
            }
        else
            {
            rv = GetNodeByXpath(node, szNextPath, bNextDecendant);
            }

        return rv;

        }

    if (szElemName.equals(".."))
        {  // parent node.
        Node parentNode = node.getParentNode();


        if (!(ValidateNodeAttribues(parentNode, xp, iSiblings++ )))
            return rv; // not maching condition

            if (szNextPath.equals(""))
            {
            rv = parentNode;
            }
            else
            {
            rv = GetNodeByXpath(parentNode, szNextPath, bNextDecendant);
            }

        return rv;

        }



    NodeList Children = null;

      // now  try all children with szElemName + attribute condition
    if  (bSearchDecendant)
        {       // get all the decendents by tag name.

        if (Children == null)
            {
            try {
                   // Unlike the collecting walk, descendants are listed from node itself, so the
                   // returned node is part of the document.
                   Children = ((Element)node).getElementsByTagNameNS("*", szElemName);
                }
                catch(ClassCastException ex){ // check document.

                    }
            }

        if (Children == null)
            {

            try {
                    Document ddd =  (Document) node;

                    Children = ddd.getElementsByTagNameNS("*", szElemName);
                }
                catch(ClassCastException ex){ // empty children;

                    }
            }
        if (Children == null)
                throw new Exception("node is not Element nor document, cant find decendents");

        }
    else
        { // current children
        Children = node.getChildNodes();
        }

    if (Children!=null)
    iCount = Children.getLength();

    if(Children != null && iCount > 0)
        {
        for(int count = 0; count < iCount; count++)
            {

            Node child = Children.item(count);

            if (child != null  && child.getLocalName() != null &&
                (child.getLocalName().equalsIgnoreCase(szElemName ) || szElemName.equals("*")))
                {

                if ( ValidateNodeAttribues(child, xp, iSiblings++ ) )
                    {

                    if (szNextPath.equals(""))
                        {
                        // check last condition
                        return child;
                        }

                    rv = GetNodeByXpath(child,  szNextPath, bNextDecendant);
                    if(rv != null)
                        return rv;
                    }

                }
            }



        }
        return rv;
     }

    /**
     * The match must be an Element or the cast throws ClassCastException; setAttribute creates the
     * attribute or replaces its value.
     */
    public static void setNodeAttribute(Node node,String Xpath, String name, String value ) throws Exception
        {
            Node rv = null;
            rv = SelectNodeByXpath( node,   Xpath);
            if (rv == null) // node not found
            {
                throw new Exception(XmlUtils.szXMLErrorPrefix + "Node not found for Xpath:" + Xpath);
            }

            Element e = (Element)rv;
            e.setAttribute(name,value);

   }

    /**
     * Only updates an attribute that already exists on the live node; an absent one throws instead
     * of being created, unlike setNodeAttribute.
     */
    public static void setNodeAttributeValue(Node node,String Xpath, String name, String value ) throws Exception
            {
                Node rv = null;
                rv = SelectNodeByXpath( node,   Xpath);
                if (rv == null) // node not found
                {
                    throw new Exception( "Xpath: " + Xpath + " not found." );
                }

                Node namedItem;

                NamedNodeMap nodeMap = rv.getAttributes();
                       namedItem= nodeMap.getNamedItem(name);

                   if(namedItem == null)
                       {   // attribute not found.
                       throw new Exception("GetAttribute:" +name + " not found");

                       }
                   namedItem.setNodeValue(value);


       }



	/**
	 * No encoding property is set, so the transformer's default applies.
	 */
	public static StringBuffer writeDocument(Document doc) throws Exception
			{

		    return writeDocument(doc, null);
			}

	/**
	 * Serializes the whole document with an identity Transformer into a StringWriter.
	 */
	public static StringBuffer writeDocument(Document doc,String encoding) throws Exception
	{

    StringWriter strWriter = new StringWriter();

try {

    // if declared in the doctype thenn use it else use dom

    DocumentType doctype = doc.getDoctype();
    String docType = "";
    // getSystemId can be null, as for a DOCTYPE with no external id, hence the null test below.
    if (doctype != null)
        docType = doc.getDoctype().getSystemId();

        TransformerFactory  transFactory = TransformerFactory.newInstance();
        Transformer transformer = transFactory.newTransformer();
        DOMSource source = new DOMSource(doc);

        StreamResult  result = new StreamResult(strWriter);

        if(docType != null && docType.length() !=0) {
    	    // The doctype-system property makes the output carry a DOCTYPE naming the same system
    	    // id; a public id or an internal subset is not carried over.
    	    transformer.setOutputProperty("doctype-system", docType);

        }

        // The output is a Java string, so the encoding only changes what the XML declaration
        // states; null leaves the transformer default.
        if(encoding != null)
        	transformer.setOutputProperty(OutputKeys.ENCODING   , encoding);


        transformer.transform(source,result);

        }
        catch(Exception e)
          {
          throw new Exception(szXMLErrorPrefix + " "+  e.toString());
          }



    return new StringBuffer(strWriter.toString());

	}

    

	/**
	 * Uses the copying selector, so it only reports existence: true means at least one match.
	 */
	public static boolean hasNode(Node rootNode, String oxpath) throws Exception
	{
	Node node = SelectSingleNodeByXpath(rootNode, oxpath);
	return (node != null);
	}

    /**
     * Serializes any node, such as one element and its subtree, with default transformer settings
     * and no DOCTYPE or encoding handling.
     */
    public static String writeDocumentAsString(Node node)  throws Exception
    {
    try {

            StringWriter strWriter = new StringWriter();

          Transformer transformer = TransformerFactory.newInstance().newTransformer();
          StreamResult  result = new StreamResult(strWriter);

          DOMSource source = new DOMSource(node);
          transformer.transform(source,result);

          return strWriter.toString();

          }
          catch(Exception e)
            {
            throw new Exception(szXMLErrorPrefix + " "+  e.toString());
            }

    }



/**
 * valueXML is XML text; the String overload of getXMLDocument takes a file path instead.
 */
public static Document getXMLDocumentFromString(String valueXML) throws Exception
	{
	return getXMLDocument(new StringBuffer(valueXML));

	}

public static String writeDocumentAsString(Document doc) throws Exception
	{
	return writeDocument(doc).toString();

	}
	// with specific encoding
public static String writeDocumentAsString(Document doc, String encoding) throws Exception
	{
	return writeDocument(doc, encoding).toString();
	}




/**
 * Replace the invalid characters in a XML text.
 *
 */

public static String toXmlStandardStringFormat(String valueXML){

    String rv = new String();

    // null and empty input both give an empty string.
    if (valueXML == null || valueXML.length() == 0){
        return rv;
    }

    // Escapes the five XML special characters and turns CR and LF into numeric references, which
    // attribute-value normalization keeps as real line breaks; 'a<b' followed by a newline gives
    // 'a&lt;b&#10;'. Other characters, control characters included, pass through.
    for (int i=0; i< valueXML.length(); i++ ){
        switch (valueXML.charAt(i)) {
            case '"' : rv =  rv.concat("&quot;"); break;
            case '&' :rv =  rv.concat("&amp;");break;
            case '\'' :rv =  rv.concat("&apos;");break;
            case '<' :rv =  rv.concat("&lt;");break;
            case '>' :rv =  rv.concat("&gt;");break;
            case '\r' :rv =  rv.concat("&#13;");break;
            case '\n' :rv =  rv.concat("&#10;");break;
            default: rv =  rv.concat(String.valueOf(valueXML.charAt(i)));
        }

    }
    return rv;
}

/**
 * Copies childNode into the document and inserts the copy into the node found by relNodeXpath,
 * before the node that relNodeRight finds under it; the copy is returned and childNode itself is
 * untouched.
 */
public static Node  CreateElementBefore( Node parentNode,String relNodeXpath,String relNodeRight,  Node childNode ) throws Exception
{
    Node fatherNode = SelectNodeByXpath(parentNode, relNodeXpath );

    if(fatherNode ==null)
            throw new Exception(XmlUtils.szXMLErrorPrefix + "Can not create node. Parent Node: " + relNodeXpath + "not found");

    Document ownerDoc =  parentNode.getOwnerDocument();
    // The owner document of a Document is null, so a Document passed as parentNode is used
    // directly.
    if (ownerDoc ==null && parentNode.getNodeType() == parentNode.DOCUMENT_NODE )
            ownerDoc =  (Document) parentNode;


    boolean bDeep = true; // deep of the node

    // importNode makes a deep copy owned by ownerDoc, which lets nodes from another document be
    // inserted.
    Node newNode = ownerDoc.importNode(childNode, bDeep);

    // relNodeRight is resolved relative to fatherNode; insertBefore needs a direct child of
    // fatherNode, so a deeper match makes the DOM throw.
    Node insNode = SelectNodeByXpath( fatherNode, relNodeRight);

    // With no match the copy goes first, before fatherNode's current first child, and a childless
    // fatherNode simply gets it appended. Example: relNodeRight 'b' under <f><a/></f> with no b
    // gives <f><new/><a/></f>.
    if (insNode == null)
        insNode =  fatherNode.getFirstChild();

    if (insNode !=null)
    	return fatherNode.insertBefore(newNode, insNode);
    else
    	return fatherNode.appendChild(newNode);
}
}
