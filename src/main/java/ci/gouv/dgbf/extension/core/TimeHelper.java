package ci.gouv.dgbf.extension.core;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

public class TimeHelper {

    /**
     * Takes a LocalDateTime as it is, and a Date (Timestamp included) in the default time zone.
     */
    public LocalDateTime getLocalDateTime(Object value) {
        if(value instanceof Date date)
            return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
        return (LocalDateTime) value;
    }
}
