/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package com.ibm.icm.jcr.nodetype;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.jcr.nodetype.NodeType;

/**
 * A node type, made on first use of its name. It remembers which of its properties have been
 * given an array of values, so that they are read back as multi-valued.
 */
public class NodeTypeImpl implements NodeType {

    /** name to NodeTypeImpl */
    private static Map types = new HashMap();

    private String name;

    /** names of the multi-valued properties */
    private Set multipleProperties = new HashSet();

    private NodeTypeImpl(String name) {
        this.name = name;
    }

    /**
     * @param name a node type name
     * @return the node type of that name, made if needed
     */
    public static NodeTypeImpl getNodeType(String name) {
        synchronized (types) {
            NodeTypeImpl type = (NodeTypeImpl) types.get(name);
            if (type == null) {
                type = new NodeTypeImpl(name);
                types.put(name, type);
            }
            return type;
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Types have no supertypes here other than "nt:base".
     * @param nodeTypeName a node type name, "nt:base" or "*"
     * @return true if this is that type
     */
    public boolean instanceOfNodeType(String nodeTypeName) {
        return name.equals(nodeTypeName) || "nt:base".equals(nodeTypeName) || "*".equals(nodeTypeName);
    }

    /**
     * Records that a node of this type holds an array of values for the property.
     */
    public synchronized void setMultipleProperty(String propertyName) {
        multipleProperties.add(propertyName);
    }

    /**
     * @return true if a node of this type has held an array of values for the property
     */
    public synchronized boolean isMultipleProperty(String propertyName) {
        return multipleProperties.contains(propertyName);
    }
}
