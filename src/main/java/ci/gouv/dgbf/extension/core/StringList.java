/*
 * Collects strings in insertion order and joins them with a comma and a space; each conditional
 * adder tests a separate value to decide whether to add the string.
 */
package ci.gouv.dgbf.extension.core;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

public class StringList {

    @Getter protected List<String> strings = new ArrayList<>();

    /**
     * The conditional adders go through this method, so a subclass override such as
     * NonBlankStringList filters their strings too.
     */
    public void add(String string) {
        strings.add(string);
    }

    public void addIfNull(Object value,String string) {
        if(value == null)
            add(string);
    }

    public void addIfNotNull(Object value,String string) {
        if(value != null)
            add(string);
    }

    public void addIfBlank(String value,String string) {
        if(Core.isStringBlank(value))
            add(string);
    }

    public boolean isListEmpty() {
        return strings.isEmpty();
    }

    public String stringify() {
        return String.join(", ", strings);
    }
}
