/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package com.ibm.icm.jcr.i18n;

/**
 * Messages of the repository. There are no message texts here: a message is its id followed
 * by its arguments.
 */
public class I18NMessages {

    /**
     * @param id the message id, for example "RT7028E"
     * @param args the arguments, may be null
     * @return for example "RT7028E: /a/b"
     */
    public static String formatMessage(String id, Object[] args) {
        StringBuffer buf = new StringBuffer(id);
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                buf.append(i == 0 ? ": " : ", ").append(args[i]);
            }
        }
        return buf.toString();
    }
}
