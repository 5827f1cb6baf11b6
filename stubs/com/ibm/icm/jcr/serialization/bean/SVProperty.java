/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package com.ibm.icm.jcr.serialization.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A property read from a system-view document: its name, its type name and the text of its
 * values, in document order.
 */
public class SVProperty {

    private String propertyName;

    private String propertyType;

    private List propertyValues = new ArrayList();

    /**
     * @param propertyName the sv:name of the property
     * @param propertyType the sv:type of the property, such as "pt:string"
     */
    public SVProperty(String propertyName, String propertyType) {
        this.propertyName = propertyName;
        this.propertyType = propertyType;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getPropertyType() {
        return propertyType;
    }

    /**
     * @return the list of value strings; it may be changed by the caller
     */
    public List getPropertyValues() {
        return propertyValues;
    }
}
