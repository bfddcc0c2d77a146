package ci.gouv.dgbf.extension.core;

import java.time.LocalDateTime;

/**
 * One result row. Each read returns the value at the read position, which starts at 0, and moves
 * it on by one.
 */
public class ArrayContainer {

    protected Object[] array;
    protected ArrayHelper arrayHelper;
    protected NumberHelper numberHelper;
    protected TimeHelper timeHelper;
    protected int index;

    public ArrayContainer(Object[] array,ArrayHelper arrayHelper,NumberHelper numberHelper,TimeHelper timeHelper) {
        this.array = array;
        this.arrayHelper = arrayHelper;
        this.numberHelper = numberHelper;
        this.timeHelper = timeHelper;
    }

    public Object getNext() {
        return arrayHelper.get(array,index++);
    }

    public Long getNextAsLong() {
        return numberHelper.getLong(getNext());
    }

    public LocalDateTime getNextAsLocalDateTime() {
        return timeHelper.getLocalDateTime(getNext());
    }
}
