/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package javax.jcr.nodetype;

/**
 * The definition of a child node.
 */
public interface NodeDef {

    /**
     * @return true if same-name siblings are allowed
     */
    boolean isMultiple();
}
