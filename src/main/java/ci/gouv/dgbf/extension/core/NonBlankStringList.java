package ci.gouv.dgbf.extension.core;

/**
 * Null and blank strings are not added.
 */
public class NonBlankStringList extends StringList {

    @Override
    public void add(String string) {
        if(!Core.isStringBlank(string))
            super.add(string);
    }
}
