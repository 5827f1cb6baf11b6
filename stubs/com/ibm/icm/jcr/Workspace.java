/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package com.ibm.icm.jcr;

import com.ibm.icm.jcr.nodetype.NodeTypeImpl;
import com.ibm.icm.jcr.query.QueryManagerImpl;
import com.ibm.icm.jcr.serialization.SerializationUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.UUID;

import javax.jcr.ItemExistsException;
import javax.jcr.ItemNotFoundException;
import javax.jcr.PathNotFoundException;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Value;
import javax.jcr.query.QueryManager;

/**
 * A workspace held in memory: a tree of {@link NodeImpl} objects. A dynamic workspace starts
 * as a copy of its base workspace and is later merged back with {@link #update(String)}.
 */
public class Workspace implements javax.jcr.Workspace {

    /** the node type of the root node */
    private static final String ROOT_NODE_TYPE = "nt:unstructured";

    /** the namespace of the system view */
    private static final String SV_NAMESPACE = "http://www.jcp.org/jcr/sv/1.0";

    private Repository repository;

    private String name;

    /** null when the workspace has no base */
    private String baseWorkspaceName;

    private NodeImpl root;

    /**
     * Creates a workspace with an empty root node.
     */
    Workspace(Repository repository, String name, String baseWorkspaceName) {
        this.repository = repository;
        this.name = name;
        this.baseWorkspaceName = baseWorkspaceName;
        root = new NodeImpl(this, null, "", UUID.randomUUID().toString(), NodeTypeImpl.getNodeType(ROOT_NODE_TYPE));
        root.save();
    }

    public String getName() {
        return name;
    }

    public synchronized javax.jcr.Node getRootNode() {
        return root;
    }

    public synchronized javax.jcr.Node getNodeByUuid(String uuid) throws RepositoryException {
        NodeImpl node = root.findByUuid(uuid);
        if (node == null) {
            throw new ItemNotFoundException("no node with uuid " + uuid + " in workspace " + name);
        }
        return node;
    }

    public synchronized void move(String srcAbsPath, String destAbsPath) throws RepositoryException {
        NodeImpl node = root.findNode(srcAbsPath);
        if (node == null) {
            throw new PathNotFoundException(srcAbsPath);
        }
        if (node.getParent() == null) {
            throw new RepositoryException("the root node cannot be moved");
        }
        int slash = destAbsPath.lastIndexOf('/');
        String parentPath = (slash <= 0) ? "/" : destAbsPath.substring(0, slash);
        String newName = destAbsPath.substring(slash + 1);
        NodeImpl newParent = root.findNode(parentPath);
        if (newParent == null) {
            throw new PathNotFoundException(parentPath);
        }
        if (newName.length() == 0) {
            throw new RepositoryException("not a valid path: " + destAbsPath);
        }
        if (newParent.getChild(newName) != null) {
            throw new ItemExistsException(destAbsPath);
        }
        for (NodeImpl n = newParent; n != null; n = n.getParent()) {
            if (n == node) {
                throw new RepositoryException("cannot move " + srcAbsPath + " below itself");
            }
        }
        node.moveTo(newParent, newName);
    }

    public synchronized void save() {
        root.save();
    }

    /**
     * @return the repository holding this workspace
     */
    public Repository getRepository() {
        return repository;
    }

    /**
     * @return the name of the workspace this one was created from, or null
     */
    public String getBaseWorkspaceName() {
        return baseWorkspaceName;
    }

    /**
     * Merges a child workspace into this one: the content of this workspace becomes a copy
     * of the child's content.
     * @param childWorkspaceName the name of the child workspace
     * @throws WorkspaceNotFoundException if there is no such workspace
     */
    public void update(String childWorkspaceName) throws RepositoryException {
        copyFrom(repository.getWorkspace(childWorkspaceName));
    }

    public QueryManager getQueryManager() {
        return new QueryManagerImpl(this);
    }

    public synchronized void exportSysView(String absPath, OutputStream out) throws RepositoryException, IOException {
        NodeImpl node = root.findNode(absPath);
        if (node == null) {
            throw new PathNotFoundException(absPath);
        }
        Writer writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        exportNode(node, writer, true);
        writer.flush();
    }

    /**
     * Replaces the content of this workspace with a copy (with the same uuids) of another's.
     */
    void copyFrom(Workspace source) {
        NodeImpl copy = null;
        synchronized (source) {
            copy = source.root.copy(this, null);
        }
        synchronized (this) {
            root = copy;
        }
    }

    /**
     * Writes a node, its properties (jcr:uuid and jcr:nodeType first) and its children.
     */
    private void exportNode(NodeImpl node, Writer writer, boolean top) throws RepositoryException, IOException {
        writer.write("<sv:node ");
        if (top) {
            writer.write("xmlns:sv=\"" + SV_NAMESPACE + "\" ");
        }
        writer.write("sv:name=\"" + escape(node.getParent() == null ? "jcr:root" : node.getName()) + "\">\n");
        PropertyIterator properties = node.getProperties();
        while (properties.hasNext()) {
            Property property = properties.nextProperty();
            writer.write("<sv:property sv:name=\"" + escape(property.getName()) + "\" sv:type=\""
                + SerializationUtil.propertyTypeNameFromValue(property.getType()) + "\">");
            Value[] values = property.getValues();
            if (values == null) {
                values = new Value[] {property.getValue()};
            }
            for (int i = 0; i < values.length; i++) {
                writer.write("<sv:value>" + escape(values[i].getString()) + "</sv:value>");
            }
            writer.write("</sv:property>\n");
        }
        for (Iterator it = node.getChildren().iterator(); it.hasNext();) {
            exportNode((NodeImpl) it.next(), writer, false);
        }
        writer.write("</sv:node>\n");
    }

    private static String escape(String text) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '&') {
                buf.append("&amp;");
            } else if (c == '<') {
                buf.append("&lt;");
            } else if (c == '>') {
                buf.append("&gt;");
            } else if (c == '"') {
                buf.append("&quot;");
            } else {
                buf.append(c);
            }
        }
        return buf.toString();
    }
}
