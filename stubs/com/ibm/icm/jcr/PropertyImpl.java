/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package com.ibm.icm.jcr;

import javax.jcr.Property;
import javax.jcr.RepositoryException;
import javax.jcr.Value;

/**
 * A property: a name with either one value or an array of values. It does not change; setting
 * a property on a node replaces the whole property.
 */
public class PropertyImpl implements Property {

    private String name;

    private int type;

    /** the value of a single-valued property, else null */
    private Value value;

    /** the values of a multi-valued property, else null */
    private Value[] values;

    PropertyImpl(String name, int type, Value value, Value[] values) {
        this.name = name;
        this.type = type;
        this.value = value;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public Value getValue() {
        return value;
    }

    public Value[] getValues() {
        return values == null ? null : values.clone();
    }

    public String getString() throws RepositoryException {
        if (value == null) {
            throw new RepositoryException("property " + name + " is multi-valued");
        }
        return value.getString();
    }

    public int getType() {
        return type;
    }
}
