/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package com.ibm.icm.jcr.nodetype;

import javax.jcr.nodetype.NodeType;
import javax.jcr.nodetype.PropertyDef;

/**
 * A property definition. Every property name is allowed on every node type; it is
 * multi-valued when the node type has recorded it so.
 */
public class PropertyDefImpl implements PropertyDef {

    private boolean multiple;

    private PropertyDefImpl(boolean multiple) {
        this.multiple = multiple;
    }

    /**
     * Finds the definition that applies to a property of a node type.
     * @param name the property name
     * @param type the property type (any type is allowed)
     * @param nodeType the node type
     * @return the definition, never null
     */
    public static PropertyDef findRelevantPropertyDef(String name, int type, NodeType nodeType) {
        boolean multiple = (nodeType instanceof NodeTypeImpl) && ((NodeTypeImpl) nodeType).isMultipleProperty(name);
        return new PropertyDefImpl(multiple);
    }

    public boolean isMultiple() {
        return multiple;
    }
}
