/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package javax.jcr;

/**
 * Credentials made of a user id and a password.
 */
public class SimpleCredentials implements Credentials {

    private String userId;

    private char[] password;

    public SimpleCredentials(String userId, char[] password) {
        this.userId = userId;
        this.password = password;
    }
}
