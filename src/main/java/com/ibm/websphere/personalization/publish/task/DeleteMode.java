package com.ibm.websphere.personalization.publish.task;

/**
 * Describes how a publish handles the target nodes that are not part of the published data.
 * <ul>
 * <li>NO_DELETE : nothing is deleted, and the children of replaced nodes are kept
 * <li>DELETE_ALL : nodes below the target path that were not touched by this publish are
 * deleted, including nodes that carry no publish date
 * <li>SMART_DELETE : nodes below the target path that were published before this publish are
 * deleted
 * <li>DELETE_EXISTING : the properties of existing nodes are merged with the published ones
 * </ul>
 * The mode travels between servers as its name, so toString and valueOf must stay in step.
 * This is not a Java enum because valueOf answers null for a null or unknown name instead of
 * throwing.
 */
public class DeleteMode {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

    /** the name of the mode */
    private String _mode = null;

    /**
     * Creates a new delete mode
     * @param modeName the name
     */
    private DeleteMode(final String modeName) {
        _mode = modeName;
    }

    /**
     * @return the name of the mode, which valueOf reads back
     */
    public String toString() {
        return _mode;
    }

    /**
     * Finds the delete mode with the given name.
     *
     * @param modeName the name of a mode, as given by toString
     * @return the mode, or null if the name is null or is not the name of a mode
     */
    public static DeleteMode valueOf(final String modeName) {
        if (modeName == null) {
            return null;
        }

        // The name must match exactly, as written by toString.
        if (NO_DELETE.toString().equals(modeName)) {
            return NO_DELETE;
        } else if (DELETE_ALL.toString().equals(modeName)) {
            return DELETE_ALL;
        } else if (SMART_DELETE.toString().equals(modeName)) {
            return SMART_DELETE;
        } else if (DELETE_EXISTING.toString().equals(modeName)) {
            return DELETE_EXISTING;
        }

        return null;
    }

    /** nothing is deleted on the target */
    public static final DeleteMode NO_DELETE = new DeleteMode("NO_DELETE");

    /** all target nodes not touched by the publish are deleted */
    public static final DeleteMode DELETE_ALL = new DeleteMode("DELETE_ALL");

    /** target nodes published before this publish are deleted */
    public static final DeleteMode SMART_DELETE = new DeleteMode("SMART_DELETE");

    /** the properties of existing target nodes are merged */
    public static final DeleteMode DELETE_EXISTING = new DeleteMode("DELETE_EXISTING");
}
