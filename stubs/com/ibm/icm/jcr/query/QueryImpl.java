/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package com.ibm.icm.jcr.query;

import com.ibm.icm.jcr.ValueImpl;
import com.ibm.icm.jcr.nodetype.NodeTypeImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.PathNotFoundException;
import javax.jcr.Property;
import javax.jcr.RepositoryException;
import javax.jcr.Value;
import javax.jcr.Workspace;
import javax.jcr.query.Query;
import javax.jcr.query.QueryResult;
import javax.jcr.query.QueryResultIterator;

/**
 * An XPath query of one form only: the descendants of a path, of a node type, whose date
 * property is before a date (or, optionally, who lack it):
 * <pre>
 * /a/b// element(*,TYPE) [(@ns:date &lt; '2004-05-06T07:08:09.010Z') or (isnull(@ns:date))]
 * </pre>
 * The path may be left off (the whole workspace), TYPE may be "*" (any type), and the
 * "or (isnull(...))" part is optional. The path may hold XML character entities.
 */
public class QueryImpl implements Query {

    private static final Pattern STATEMENT = Pattern.compile(
        "\\s*(/.*?)?//\\s*element\\(\\s*([^,\\s]+)\\s*,\\s*([^)\\s]+)\\s*\\)\\s*"
        + "\\[\\s*\\(\\s*@([^\\s<]+)\\s*<\\s*'([^']*)'\\s*\\)"
        + "\\s*(or\\s*\\(\\s*isnull\\(\\s*@([^\\s)]+)\\s*\\)\\s*\\)\\s*)?\\]\\s*");

    private Workspace workspace;

    /** the absolute path whose descendants are searched */
    private String path;

    /** the node name to match, or "*" */
    private String elementName;

    /** the node type to match, or "*" */
    private String nodeTypeName;

    /** the date property */
    private String attribute;

    /** matching dates are before this */
    private Calendar before;

    /** true if nodes without the date property match too */
    private boolean matchMissing;

    /**
     * @throws RepositoryException if the statement is not of the form above
     */
    QueryImpl(Workspace workspace, String statement) throws RepositoryException {
        this.workspace = workspace;
        Matcher m = STATEMENT.matcher(statement);
        if (!m.matches()) {
            throw new RepositoryException("query not understood: " + statement);
        }
        path = (m.group(1) == null) ? "/" : decode(m.group(1));
        elementName = m.group(2);
        nodeTypeName = m.group(3);
        attribute = m.group(4);
        before = ValueImpl.parseDate(m.group(5));
        matchMissing = m.group(6) != null;
        if (before == null || (matchMissing && !attribute.equals(m.group(7)))) {
            throw new RepositoryException("query not understood: " + statement);
        }
    }

    /**
     * @return one result holding the paths of the matching nodes, in document order
     */
    public QueryResultIterator execute() throws RepositoryException {
        final List paths = new ArrayList();
        synchronized (workspace) {
            Node root = workspace.getRootNode();
            if (root.hasNode(path)) {
                collect(root.getNode(path), paths);
            }
        }
        final QueryResult result = new QueryResult() {
            public String[] getNodePaths() {
                return (String[]) paths.toArray(new String[paths.size()]);
            }
        };
        return new QueryResultIterator() {
            private boolean done = false;

            public boolean hasNext() {
                return !done;
            }

            public QueryResult nextQueryResult() {
                if (done) {
                    throw new NoSuchElementException();
                }
                done = true;
                return result;
            }
        };
    }

    /**
     * Adds the matching descendants of a node.
     */
    private void collect(Node node, List paths) throws RepositoryException {
        NodeIterator it = node.getNodes();
        while (it.hasNext()) {
            Node child = it.nextNode();
            if (matches(child)) {
                paths.add(child.getPath());
            }
            collect(child, paths);
        }
    }

    private boolean matches(Node node) throws RepositoryException {
        if (!"*".equals(elementName) && !elementName.equals(node.getName())) {
            return false;
        }
        if (!((NodeTypeImpl) node.getNodeType()).instanceOfNodeType(nodeTypeName)) {
            return false;
        }
        Property property = null;
        try {
            property = node.getProperty(attribute);
        } catch (PathNotFoundException e) {
            return matchMissing;
        }
        Value[] values = property.getValues();
        if (values == null) {
            values = new Value[] {property.getValue()};
        }
        for (int i = 0; i < values.length; i++) {
            Calendar date = ValueImpl.parseDate(values[i].getString());
            if (date != null && date.before(before)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the XML character entities of a path.
     */
    private static String decode(String text) {
        return text.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&quot;", "\"")
            .replaceAll("&apos;", "'").replaceAll("&#39;", "'").replaceAll("&amp;", "&");
    }
}
