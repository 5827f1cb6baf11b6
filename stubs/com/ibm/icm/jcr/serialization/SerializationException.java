/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package com.ibm.icm.jcr.serialization;

import javax.jcr.RepositoryException;

/**
 * Raised when a serialized document cannot be imported.
 */
public class SerializationException extends RepositoryException {

    public SerializationException(String message) {
        super(message);
    }
}
