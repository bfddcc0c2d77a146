/*
 * Holds filter values by name; reading an absent name gives null, just like a name stored with a
 * null value.
 */
package ci.gouv.dgbf.extension.server.service.api.request;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

public class FilterDto {

    @Getter @Setter Map<String,Object> fields = new HashMap<>();

    public FilterDto addField(String name,Object value) {
        // A repeated name replaces the earlier value.
        fields.put(name, value);
        return this;
    }

    public static Object getFieldValue(FilterDto filter,String name) {
        if(filter == null)
            return null;
        return filter.fields.get(name);
    }
}
