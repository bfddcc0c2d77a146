/*
 * Holds the requested projection names in insertion order and drops duplicates.
 */
package ci.gouv.dgbf.extension.server.service.api.request;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

public class ProjectionDto {

    @Getter @Setter Set<String> names = new LinkedHashSet<>();

    public ProjectionDto addNames(String...names) {
        this.names.addAll(Arrays.asList(names));
        return this;
    }

    /**
     * A null projection has no names, so callers need no null check of their own.
     */
    public static boolean hasName(ProjectionDto projection,String name) {
        return projection != null && projection.names.contains(name);
    }
}
