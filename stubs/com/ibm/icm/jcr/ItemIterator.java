/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package com.ibm.icm.jcr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;

/**
 * Iterates over a copy of a list of nodes or properties, so the node may change meanwhile.
 */
public class ItemIterator implements NodeIterator, PropertyIterator {

    private Iterator it;

    /**
     * @param items the nodes or properties; the list is not read again after this
     */
    ItemIterator(List items) {
        it = new ArrayList(items).iterator();
    }

    public boolean hasNext() {
        return it.hasNext();
    }

    public Node nextNode() {
        return (Node) it.next();
    }

    public Property nextProperty() {
        return (Property) it.next();
    }
}
