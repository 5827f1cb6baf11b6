/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package com.ibm.icm.jcr;

import com.ibm.icm.ci.util.PathUtil;
import com.ibm.icm.jcr.nodetype.NodeTypeImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;

import javax.jcr.ItemExistsException;
import javax.jcr.NodeIterator;
import javax.jcr.PathNotFoundException;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.PropertyType;
import javax.jcr.RepositoryException;
import javax.jcr.Value;
import javax.jcr.nodetype.NoSuchNodeTypeException;
import javax.jcr.nodetype.NodeDef;
import javax.jcr.nodetype.NodeType;

/**
 * A node held in memory. Changes take effect at once; save only marks nodes as saved.
 * The properties jcr:uuid and jcr:nodeType are kept by the node itself: they are listed
 * with its properties but cannot be changed or removed. Same-name siblings are not allowed.
 * All changes lock the workspace.
 */
public class NodeImpl implements Node {

    static final String JCR_UUID = "jcr:uuid";

    static final String JCR_NODETYPE = "jcr:nodeType";

    private String name;

    private String uuid;

    private NodeTypeImpl nodeType;

    /** property name to PropertyImpl, without jcr:uuid and jcr:nodeType */
    private Map properties = new LinkedHashMap();

    /** the child NodeImpl objects, in order */
    private List children = new ArrayList();

    /** null for the root node and for a removed node */
    private NodeImpl parent;

    private Workspace workspace;

    private boolean saved = false;

    NodeImpl(Workspace workspace, NodeImpl parent, String name, String uuid, NodeTypeImpl nodeType) {
        this.workspace = workspace;
        this.parent = parent;
        this.name = name;
        this.uuid = uuid;
        this.nodeType = nodeType;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        synchronized (workspace) {
            if (parent == null) {
                return "/";
            }
            return PathUtil.getPath(parent.getPath(), name);
        }
    }

    public String getUUID() {
        return uuid;
    }

    public javax.jcr.Node getNode(String relPath) throws RepositoryException {
        synchronized (workspace) {
            NodeImpl node = findNode(relPath);
            if (node == null) {
                throw new PathNotFoundException(getPath() + ": " + relPath);
            }
            return node;
        }
    }

    public boolean hasNode(String relPath) {
        synchronized (workspace) {
            return findNode(relPath) != null;
        }
    }

    public boolean hasNodes() {
        synchronized (workspace) {
            return !children.isEmpty();
        }
    }

    public NodeIterator getNodes() {
        synchronized (workspace) {
            return new ItemIterator(children);
        }
    }

    public javax.jcr.Node addNode(String relPath, String nodeTypeName) throws RepositoryException {
        return addNode(null, relPath, nodeTypeName);
    }

    /**
     * Adds a node with a given uuid.
     * @param uuid the uuid of the new node; null for a new one
     * @param path the name of the node, or a relative or absolute path whose parent exists
     * @param nodeTypeName the node type
     * @return the new node
     * @throws ItemExistsException if a node is at the path, or has the uuid
     * @throws NoSuchNodeTypeException if the node type name is empty
     */
    public javax.jcr.Node addNode(String uuid, String path, String nodeTypeName) throws RepositoryException {
        synchronized (workspace) {
            if (nodeTypeName == null || nodeTypeName.length() == 0) {
                throw new NoSuchNodeTypeException("no node type given for " + path);
            }
            NodeImpl parentNode = this;
            String childName = path;
            int slash = path.lastIndexOf('/');
            if (slash >= 0) {
                String parentPath = (slash == 0) ? "/" : path.substring(0, slash);
                parentNode = findNode(parentPath);
                childName = path.substring(slash + 1);
                if (parentNode == null) {
                    throw new PathNotFoundException(parentPath);
                }
            }
            if (childName.length() == 0 || ".".equals(childName) || "..".equals(childName)) {
                throw new RepositoryException("not a valid node name: " + path);
            }
            if (parentNode.getChild(childName) != null) {
                throw new ItemExistsException(PathUtil.getPath(parentNode.getPath(), childName));
            }
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
            } else if (getTop().findByUuid(uuid) != null) {
                throw new ItemExistsException("uuid " + uuid + " is in use at " + getTop().findByUuid(uuid).getPath());
            }
            NodeImpl child = new NodeImpl(workspace, parentNode, childName, uuid, NodeTypeImpl.getNodeType(nodeTypeName));
            parentNode.children.add(child);
            return child;
        }
    }

    public void remove(String relPath) throws RepositoryException {
        synchronized (workspace) {
            NodeImpl owner = this;
            String itemName = relPath;
            int slash = relPath.lastIndexOf('/');
            if (slash >= 0) {
                owner = findNode((slash == 0) ? "/" : relPath.substring(0, slash));
                itemName = relPath.substring(slash + 1);
            }
            if (owner != null) {
                if (JCR_UUID.equals(itemName) || JCR_NODETYPE.equals(itemName)) {
                    throw new RepositoryException("the property " + itemName + " cannot be removed");
                }
                if (owner.properties.remove(itemName) != null) {
                    return;
                }
                NodeImpl node = owner.getChild(itemName);
                if (node != null) {
                    node.detach();
                    return;
                }
            }
            throw new PathNotFoundException(getPath() + ": " + relPath);
        }
    }

    public void remove(String path, boolean removeChildren, boolean checkReferences) throws RepositoryException {
        synchronized (workspace) {
            NodeImpl node = findNode(path);
            if (node == null) {
                throw new PathNotFoundException(getPath() + ": " + path);
            }
            if (!removeChildren && node.hasNodes()) {
                throw new RepositoryException("the node " + node.getPath() + " has children");
            }
            if (checkReferences) {
                Set uuids = new HashSet();
                node.collectUuids(uuids);
                String referrer = getTop().findReference(uuids, node);
                if (referrer != null) {
                    throw new RepositoryException("the node " + node.getPath() + " is referenced from " + referrer);
                }
            }
            node.detach();
        }
    }

    public Property getProperty(String name) throws RepositoryException {
        synchronized (workspace) {
            Property property = null;
            if (JCR_UUID.equals(name)) {
                property = uuidProperty();
            } else if (JCR_NODETYPE.equals(name)) {
                property = nodeTypeProperty();
            } else {
                property = (Property) properties.get(name);
            }
            if (property == null) {
                throw new PathNotFoundException(getPath() + ": property " + name);
            }
            return property;
        }
    }

    public PropertyIterator getProperties() {
        synchronized (workspace) {
            List list = new ArrayList();
            list.add(uuidProperty());
            list.add(nodeTypeProperty());
            list.addAll(properties.values());
            return new ItemIterator(list);
        }
    }

    /**
     * Sets a single-valued property from text.
     * @param name the property name
     * @param value the text; null removes the property
     * @param type a {@link PropertyType} constant
     * @param checkFormat true to refuse a text that is not a valid value of the type
     * @return the property, or null when it was removed
     */
    public Property setProperty(String name, String value, int type, boolean checkFormat) throws RepositoryException {
        if (value == null) {
            return clearProperty(name);
        }
        if (checkFormat) {
            ValueImpl.checkFormat(value, type);
        }
        return putProperty(new PropertyImpl(name, type, new ValueImpl(value, type), null));
    }

    /**
     * Sets a multi-valued property from text. Null entries are left out.
     * @param name the property name
     * @param values the texts; null removes the property
     * @param type a {@link PropertyType} constant
     * @param checkFormat true to refuse a text that is not a valid value of the type
     * @return the property, or null when it was removed
     */
    public Property setProperty(String name, String[] values, int type, boolean checkFormat) throws RepositoryException {
        if (values == null) {
            return clearProperty(name);
        }
        List list = new ArrayList();
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                if (checkFormat) {
                    ValueImpl.checkFormat(values[i], type);
                }
                list.add(new ValueImpl(values[i], type));
            }
        }
        return putProperty(new PropertyImpl(name, type, null, (Value[]) list.toArray(new Value[list.size()])));
    }

    public Property setProperty(String name, Value value) throws RepositoryException {
        if (value == null) {
            return clearProperty(name);
        }
        return putProperty(new PropertyImpl(name, value.getType(), value, null));
    }

    /**
     * Sets a multi-valued property. Null entries are left out; an empty array gives a string
     * property.
     */
    public Property setProperty(String name, Value[] values) throws RepositoryException {
        if (values == null) {
            return clearProperty(name);
        }
        List list = new ArrayList();
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                list.add(values[i]);
            }
        }
        int type = list.isEmpty() ? PropertyType.STRING : ((Value) list.get(0)).getType();
        return putProperty(new PropertyImpl(name, type, null, (Value[]) list.toArray(new Value[list.size()])));
    }

    public Property setProperty(String name, Calendar value) throws RepositoryException {
        if (value == null) {
            return clearProperty(name);
        }
        return putProperty(new PropertyImpl(name, PropertyType.DATE, new ValueImpl(ValueImpl.formatDate(value), PropertyType.DATE), null));
    }

    public NodeType getNodeType() {
        return nodeType;
    }

    /**
     * @return the name of the node type
     */
    public String getNodeTypeName() {
        return nodeType.getName();
    }

    public boolean isNodeType(String nodeTypeName) {
        return nodeType.instanceOfNodeType(nodeTypeName);
    }

    /**
     * @return the definition of this node; same-name siblings are never allowed
     */
    public NodeDef getDefinition() {
        return new NodeDef() {
            public boolean isMultiple() {
                return false;
            }
        };
    }

    /**
     * @return true once a save has covered this node since it was added
     */
    public boolean isSaved() {
        synchronized (workspace) {
            return saved;
        }
    }

    public void save() {
        synchronized (workspace) {
            saved = true;
            for (Iterator it = children.iterator(); it.hasNext();) {
                ((NodeImpl) it.next()).save();
            }
        }
    }

    public javax.jcr.Workspace getWorkspace() {
        return workspace;
    }

    /**
     * @return the path, for logging
     */
    public String toString() {
        return getPath();
    }

    /* ---------------- used inside the package ---------------- */

    /**
     * @param path a relative or absolute path
     * @return the node there, or null
     */
    NodeImpl findNode(String path) {
        NodeImpl node = this;
        if (path.startsWith("/")) {
            node = getTop();
        }
        StringTokenizer st = new StringTokenizer(path, "/");
        while (node != null && st.hasMoreTokens()) {
            String segment = st.nextToken();
            if ("..".equals(segment)) {
                node = node.parent;
            } else if (!".".equals(segment)) {
                node = node.getChild(segment);
            }
        }
        return node;
    }

    /**
     * @return the node of this subtree with the uuid, or null
     */
    NodeImpl findByUuid(String uuid) {
        if (uuid.equals(this.uuid)) {
            return this;
        }
        for (Iterator it = children.iterator(); it.hasNext();) {
            NodeImpl found = ((NodeImpl) it.next()).findByUuid(uuid);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Moves this node under another parent, with a new name.
     */
    void moveTo(NodeImpl newParent, String newName) {
        parent.children.remove(this);
        parent = newParent;
        name = newName;
        newParent.children.add(this);
    }

    /**
     * @return a copy of this subtree, with the same uuids, for another workspace
     */
    NodeImpl copy(Workspace target, NodeImpl newParent) {
        NodeImpl copy = new NodeImpl(target, newParent, name, uuid, nodeType);
        copy.properties.putAll(properties);
        copy.saved = saved;
        for (Iterator it = children.iterator(); it.hasNext();) {
            copy.children.add(((NodeImpl) it.next()).copy(target, copy));
        }
        return copy;
    }

    /**
     * @return the child of that name, or null
     */
    NodeImpl getChild(String childName) {
        for (Iterator it = children.iterator(); it.hasNext();) {
            NodeImpl child = (NodeImpl) it.next();
            if (child.name.equals(childName)) {
                return child;
            }
        }
        return null;
    }

    /**
     * @return the parent, null for the root
     */
    NodeImpl getParent() {
        return parent;
    }

    /**
     * @return the children, in order; the live list
     */
    List getChildren() {
        return children;
    }

    /* ---------------- private ---------------- */

    /**
     * @return the root of the tree this node is in
     */
    private NodeImpl getTop() {
        NodeImpl node = this;
        while (node.parent != null) {
            node = node.parent;
        }
        return node;
    }

    private void detach() throws RepositoryException {
        if (parent == null) {
            throw new RepositoryException("the root node cannot be removed");
        }
        parent.children.remove(this);
        parent = null;
    }

    private void collectUuids(Set uuids) {
        uuids.add(uuid);
        for (Iterator it = children.iterator(); it.hasNext();) {
            ((NodeImpl) it.next()).collectUuids(uuids);
        }
    }

    /**
     * @param uuids uuids of the nodes of a subtree
     * @param skip the top of that subtree, whose own references do not count
     * @return the path of a node outside the subtree with a reference property to one of the
     *         uuids, or null
     */
    private String findReference(Set uuids, NodeImpl skip) throws RepositoryException {
        if (this == skip) {
            return null;
        }
        for (Iterator it = properties.values().iterator(); it.hasNext();) {
            PropertyImpl p = (PropertyImpl) it.next();
            if (p.getType() == PropertyType.REFERENCE) {
                Value[] values = (p.getValues() != null) ? p.getValues() : new Value[] {p.getValue()};
                for (int i = 0; i < values.length; i++) {
                    if (uuids.contains(values[i].getString())) {
                        return getPath();
                    }
                }
            }
        }
        for (Iterator it = children.iterator(); it.hasNext();) {
            String found = ((NodeImpl) it.next()).findReference(uuids, skip);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private PropertyImpl uuidProperty() {
        return new PropertyImpl(JCR_UUID, PropertyType.STRING, new ValueImpl(uuid, PropertyType.STRING), null);
    }

    private PropertyImpl nodeTypeProperty() {
        return new PropertyImpl(JCR_NODETYPE, PropertyType.NAME, new ValueImpl(nodeType.getName(), PropertyType.NAME), null);
    }

    /**
     * Stores a property, replacing one of the same name. jcr:uuid and jcr:nodeType may only be
     * given the values they have (for jcr:nodeType: a type this node is an instance of).
     */
    private Property putProperty(PropertyImpl property) throws RepositoryException {
        String propertyName = property.getName();
        if (JCR_UUID.equals(propertyName) || JCR_NODETYPE.equals(propertyName)) {
            Value value = property.getValue();
            boolean same = (value != null) && (JCR_UUID.equals(propertyName)
                ? uuid.equals(value.getString())
                : nodeType.instanceOfNodeType(value.getString()));
            if (!same) {
                throw new RepositoryException("the property " + propertyName + " of " + getPath() + " cannot be changed");
            }
            return getProperty(propertyName);
        }
        if (property.getValues() != null) {
            nodeType.setMultipleProperty(propertyName);
        }
        synchronized (workspace) {
            properties.put(propertyName, property);
        }
        return property;
    }

    private Property clearProperty(String name) throws RepositoryException {
        synchronized (workspace) {
            if (properties.containsKey(name)) {
                remove(name);
            }
        }
        return null;
    }
}
