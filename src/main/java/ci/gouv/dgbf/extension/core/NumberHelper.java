/*
 * Turns a numeric column value, such as an Integer, into a Long, and keeps null as null.
 */
package ci.gouv.dgbf.extension.core;

public class NumberHelper {

    public Long getLong(Object value) {
        if(value == null)
            return null;
        // Any value that is not a Number throws ClassCastException.
        return ((Number) value).longValue();
    }
}
