/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package javax.jcr.nodetype;

/**
 * A node type.
 */
public interface NodeType {

    String getName();
}
