/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package com.ibm.icm.jcr;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.jcr.PropertyType;
import javax.jcr.RepositoryException;
import javax.jcr.Value;

/**
 * A value, kept as text with its property type. Dates are kept in ISO 8601 form with
 * milliseconds and zone, for example "2004-05-06T07:08:09.010Z".
 */
public class ValueImpl implements Value {

    /** the text form of a date value */
    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    private String text;

    private int type;

    /**
     * @param text the value as text
     * @param type a {@link PropertyType} constant
     */
    public ValueImpl(String text, int type) {
        this.text = text;
        this.type = type;
    }

    public String getString() {
        return text;
    }

    public int getType() {
        return type;
    }

    /**
     * @return the date as text, in the zone of the calendar
     */
    public static String formatDate(Calendar date) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
        format.setTimeZone(date.getTimeZone());
        return format.format(date.getTime());
    }

    /**
     * @param text a date as written by {@link #formatDate(Calendar)}
     * @return the date, or null if the text is not such a date
     */
    public static Calendar parseDate(String text) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
        format.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date date = format.parse(text, pos);
        if (date == null || pos.getIndex() != text.length()) {
            return null;
        }
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTime(date);
        return cal;
    }

    /**
     * Checks that a text is a valid value of a type.
     * @throws RepositoryException if it is not
     */
    static void checkFormat(String text, int type) throws RepositoryException {
        boolean valid = true;
        try {
            if (type == PropertyType.LONG) {
                Long.parseLong(text);
            } else if (type == PropertyType.DOUBLE) {
                Double.parseDouble(text);
            } else if (type == PropertyType.DATE) {
                valid = parseDate(text) != null;
            } else if (type == PropertyType.BOOLEAN) {
                valid = "true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text);
            }
        } catch (NumberFormatException e) {
            valid = false;
        }
        if (!valid) {
            throw new RepositoryException("not a valid value of type " + type + ": " + text);
        }
    }
}
