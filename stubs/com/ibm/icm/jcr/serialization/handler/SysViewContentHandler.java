/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package com.ibm.icm.jcr.serialization.handler;

import com.ibm.icm.jcr.NodeImpl;
import com.ibm.icm.jcr.nodetype.PropertyDefImpl;
import com.ibm.icm.jcr.serialization.SerializationException;
import com.ibm.icm.jcr.serialization.SerializationUtil;
import com.ibm.icm.jcr.serialization.bean.SVProperty;
import com.ibm.icm.jcr.serialization.event.ImportEventListener;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.jcr.Node;
import javax.jcr.Property;
import javax.jcr.RepositoryException;
import javax.jcr.nodetype.PropertyDef;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Imports a system-view document below a node. Elements and attributes are matched by their
 * qualified names: sv:node (attribute sv:name) holds sv:property elements (attributes sv:name
 * and sv:type, such as "pt:string") with their sv:value elements, then the child sv:node
 * elements.
 * <p>
 * The properties of a node are gathered in the property map until the value of its
 * jcr:nodeType property has been read; then {@link #createNode(String)} is called with the node
 * type. Each later value sets its property on the current node, with all the values read so
 * far for it (jcr:uuid and jcr:nodeType are not set this way). A skipped node is ignored up to
 * its end, with its children.
 */
public abstract class SysViewContentHandler extends DefaultHandler {

    private Node rootNode;

    private ImportEventListener importEventListener;

    private boolean replaceOnSamePathAndUUID;

    /** the parent of the current node; null at the top level until a node is created */
    private NodeImpl parentNode;

    private NodeImpl currentNode;

    private String currentNodeName;

    /** null until the current node is created */
    private String currentNodeType;

    private String currentPropName;

    private String currentPropType;

    /** the property being read */
    private SVProperty currentProperty;

    /** property name to SVProperty, for the current node until it is created */
    private Map propertyMap = new LinkedHashMap();

    /** true once createNode has been called for the current node */
    private boolean nodeCreated = false;

    private boolean skipNode = false;

    /** the depth of the skipped node, -1 when nothing is skipped */
    private int skipDepth = -1;

    /** how many sv:node elements are open */
    private int depth = 0;

    /** one Object[] per open node above the current one: the saved node state */
    private LinkedList stack = new LinkedList();

    /** the text of the sv:value being read, else null */
    private StringBuffer valueText = null;

    /**
     * @param node the node below which the document is imported
     * @param listener told about each node
     * @param replaceOnSamePathAndUUID true to update an existing node that has the path and
     *        the uuid of an imported node
     */
    public SysViewContentHandler(Node node, ImportEventListener listener, boolean replaceOnSamePathAndUUID) {
        this.rootNode = node;
        this.importEventListener = listener;
        this.replaceOnSamePathAndUUID = replaceOnSamePathAndUUID;
    }

    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        if ("sv:node".equals(qName)) {
            if (skipNode) {
                depth++;
                return;
            }
            checkNodeCreated();
            stack.addFirst(new Object[] {parentNode, currentNode, currentNodeName, currentNodeType, Boolean.valueOf(nodeCreated)});
            if (depth > 0) {
                parentNode = currentNode;
            }
            currentNode = null;
            currentNodeName = atts.getValue("sv:name");
            currentNodeType = null;
            nodeCreated = false;
            currentPropName = null;
            currentPropType = null;
            currentProperty = null;
            propertyMap.clear();
            valueText = null;
            depth++;
        } else if (isSkipNode()) {
            return;
        } else if ("sv:property".equals(qName)) {
            currentPropName = atts.getValue("sv:name");
            currentPropType = atts.getValue("sv:type");
            currentProperty = new SVProperty(currentPropName, currentPropType);
            if (!nodeCreated) {
                propertyMap.put(currentPropName, currentProperty);
            }
        } else if ("sv:value".equals(qName)) {
            valueText = new StringBuffer();
        }
    }

    public void characters(char[] ch, int start, int length) {
        if (valueText != null) {
            valueText.append(ch, start, length);
        }
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        if ("sv:node".equals(qName)) {
            if (skipNode && depth > skipDepth) {
                // a child of the skipped node
                depth--;
                return;
            }
            if (skipNode) {
                setSkipNode(false);
            } else {
                checkNodeCreated();
            }
            Object[] saved = (Object[]) stack.removeFirst();
            parentNode = (NodeImpl) saved[0];
            currentNode = (NodeImpl) saved[1];
            currentNodeName = (String) saved[2];
            currentNodeType = (String) saved[3];
            nodeCreated = ((Boolean) saved[4]).booleanValue();
            currentPropName = null;
            currentPropType = null;
            currentProperty = null;
            propertyMap.clear();
            valueText = null;
            depth--;
        } else if ("sv:value".equals(qName) && valueText != null) {
            String value = valueText.toString();
            valueText = null;
            if (isSkipNode()) {
                return;
            }
            currentProperty.getPropertyValues().add(value);
            try {
                if (!nodeCreated) {
                    if ("jcr:nodeType".equals(currentPropName)) {
                        createNode(value);
                        nodeCreated = true;
                    }
                } else if (!"jcr:uuid".equals(currentPropName) && !"jcr:nodeType".equals(currentPropName)) {
                    setProperty(currentProperty);
                }
            } catch (RepositoryException e) {
                throw new SAXException(e);
            }
        }
    }

    /**
     * Creates the current node below the parent node (the root node at the top level) from the
     * gathered properties, or skips it.
     * @param nodeType the node type of the node
     */
    protected abstract void createNode(String nodeType) throws RepositoryException;

    /**
     * @param p a property of an existing node
     * @return true if the import may replace it: all but jcr:uuid, jcr:nodeType and
     *         jcr:primaryType
     */
    protected boolean removeProperty(Property p) throws RepositoryException {
        String name = p.getName();
        return !"jcr:uuid".equals(name) && !"jcr:nodeType".equals(name) && !"jcr:primaryType".equals(name);
    }

    /**
     * @return the node below which the document is imported
     */
    protected Node getRootNode() {
        return rootNode;
    }

    protected NodeImpl getParentNode() {
        return parentNode;
    }

    protected void setParentNode(NodeImpl node) {
        parentNode = node;
    }

    protected NodeImpl getCurrentNode() {
        return currentNode;
    }

    protected void setCurrentNode(NodeImpl node) {
        currentNode = node;
    }

    /**
     * @return the sv:name of the current node
     */
    protected String getCurrentNodeName() {
        return currentNodeName;
    }

    /**
     * @return the node type of the current node, null until it is created
     */
    protected String getCurrentNodeType() {
        return currentNodeType;
    }

    protected void setCurrentNodeType(String nodeType) {
        currentNodeType = nodeType;
    }

    /**
     * @return the sv:name of the property being read
     */
    protected String getCurrentPropName() {
        return currentPropName;
    }

    /**
     * @return the sv:type of the property being read, such as "pt:reference"
     */
    protected String getCurrentPropType() {
        return currentPropType;
    }

    /**
     * @return the properties gathered for the current node before it is created
     */
    protected Map getPropertyMap() {
        return propertyMap;
    }

    /**
     * @return the gathered property of that name, or null
     */
    protected SVProperty getProperty(String name) {
        return (SVProperty) propertyMap.get(name);
    }

    protected boolean isSkipNode() {
        return skipNode;
    }

    /**
     * @param skip true to ignore the rest of the current node, with its children
     */
    protected void setSkipNode(boolean skip) {
        skipNode = skip;
        skipDepth = skip ? depth : -1;
    }

    /**
     * Ignores the rest of the current node, with its children.
     */
    protected void skipNode() {
        setSkipNode(true);
    }

    protected ImportEventListener getImportEventListener() {
        return importEventListener;
    }

    protected boolean isReplaceOnSamePathAndUUID() {
        return replaceOnSamePathAndUUID;
    }

    /**
     * Sets a property on the current node from the values read for it: an array when the
     * definition is multi-valued or there is more than one value.
     */
    private void setProperty(SVProperty property) throws RepositoryException {
        String name = property.getPropertyName();
        int type = SerializationUtil.propertyTypeValueFromName(property.getPropertyType());
        List values = property.getPropertyValues();
        PropertyDef def = PropertyDefImpl.findRelevantPropertyDef(name, type, currentNode.getNodeType());
        if (def.isMultiple() || values.size() > 1) {
            currentNode.setProperty(name, (String[]) values.toArray(new String[values.size()]), type, true);
        } else if (values.size() == 1) {
            currentNode.setProperty(name, (String) values.get(0), type, true);
        }
    }

    /**
     * @throws SAXException if the current node was not created because it has no jcr:nodeType
     */
    private void checkNodeCreated() throws SAXException {
        if (depth > 0 && !nodeCreated) {
            throw new SAXException(new SerializationException("the node " + currentNodeName + " has no jcr:nodeType property"));
        }
    }
}
