/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package javax.jcr;

/**
 * The credentials given to {@link Repository#login(Credentials)}.
 */
public interface Credentials {
}
