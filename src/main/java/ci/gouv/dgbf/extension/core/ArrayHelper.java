package ci.gouv.dgbf.extension.core;

public class ArrayHelper {

    /**
     * A null array or an index outside it yields null.
     */
    public Object get(Object[] array,int index) {
        if(array == null || index < 0 || index >= array.length)
            return null;
        return array[index];
    }
}
