/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package com.ibm.icm.ci.util;

/**
 * Path helpers.
 */
public class PathUtil {

    /**
     * Joins a parent path and a child name without a double slash.
     * For example "/" and "a" give "/a", "/a" and "b" give "/a/b".
     */
    public static String getPath(String parentPath, String name) {
        if (parentPath.endsWith("/")) {
            return parentPath + name;
        }
        return parentPath + "/" + name;
    }
}
