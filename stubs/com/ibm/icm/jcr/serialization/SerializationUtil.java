/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package com.ibm.icm.jcr.serialization;

import javax.jcr.PropertyType;

/**
 * Maps the property type names of the system view ("pt:string", ...) to the
 * {@link PropertyType} constants and back.
 */
public class SerializationUtil {

    private static final String[] NAMES = {
        "pt:string", "pt:binary", "pt:long", "pt:double", "pt:date",
        "pt:boolean", "pt:name", "pt:path", "pt:reference"};

    private static final int[] TYPES = {
        PropertyType.STRING, PropertyType.BINARY, PropertyType.LONG, PropertyType.DOUBLE, PropertyType.DATE,
        PropertyType.BOOLEAN, PropertyType.NAME, PropertyType.PATH, PropertyType.REFERENCE};

    /**
     * @param name a type name such as "pt:date"
     * @return the property type; string for an unknown or null name
     */
    public static int propertyTypeValueFromName(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return TYPES[i];
            }
        }
        return PropertyType.STRING;
    }

    /**
     * @param type a property type
     * @return its name such as "pt:date"; "pt:string" for an unknown type
     */
    public static String propertyTypeNameFromValue(int type) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i] == type) {
                return NAMES[i];
            }
        }
        return "pt:string";
    }
}
