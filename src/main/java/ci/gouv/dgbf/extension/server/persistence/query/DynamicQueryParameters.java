/*
 * Carries the inputs of one dynamic query: projection, filter, page and result mode, plus the
 * projection names that the query builder actually selected. Instance accessors create empty DTOs
 * on first use, while the static getters accept a null parameters object and answer null, an empty
 * set, or the COLLECTION default.
 */
package ci.gouv.dgbf.extension.server.persistence.query;

import ci.gouv.dgbf.extension.server.service.api.request.FilterDto;
import ci.gouv.dgbf.extension.server.service.api.request.PageDto;
import ci.gouv.dgbf.extension.server.service.api.request.ProjectionDto;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import lombok.Getter;
import lombok.Setter;

public class DynamicQueryParameters<T> {
    @Getter @Setter ProjectionDto projection;
    /**
     * Filled by the query builder while building SELECT and read back when mapping rows; insertion
     * order is kept and nothing here clears it.
     */
    Set<String> processedProjectionsNames = new LinkedHashSet<>();
    @Getter @Setter FilterDto filter;
    @Getter @Setter PageDto page;
    @Getter @Setter ResultMode resultMode;

    /**
     * Creates an empty projection on first call so callers can chain onto it without a null check.
     */
    public ProjectionDto projection() {
        if(projection == null)
            projection = new ProjectionDto();
        return projection;
    }

    public FilterDto filter() {
        if(filter == null)
            filter = new FilterDto();
        return filter;
    }

    public PageDto page() {
        if(page == null)
            page = new PageDto();
        return page;
    }

    /**
     * Shared null guard: a null parameters object yields null for any field read.
     */
    static <T> T get(DynamicQueryParameters<?> parameters,Function<DynamicQueryParameters<?>,T> function) {
        if(parameters == null)
            return null;
        return function.apply(parameters);
    }

    public static ProjectionDto getProjection(DynamicQueryParameters<?> parameters) {
        return get(parameters,p -> p.projection);
    }

    /**
     * A missing parameters object or projection gives an empty set, so the builder falls back to
     * its default selection.
     */
    public static Set<String> getProjectionNames(DynamicQueryParameters<?> parameters) {
        var projection = getProjection(parameters);
        if(projection == null)
            return Collections.emptySet();
        return projection.getNames();
    }

    /**
     * Package-private because only the query builder's mapping step reads it.
     */
    static Set<String> getProcessedProjectionsNames(DynamicQueryParameters<?> parameters) {
        var names = get(parameters,p -> p.processedProjectionsNames);
        if(names == null) {
            return Collections.emptySet();
        }
        return names;
    }

    public static FilterDto getFilter(DynamicQueryParameters<?> parameters) {
        return get(parameters,p -> p.filter);
    }

    public static PageDto getPage(DynamicQueryParameters<?> parameters) {
        return get(parameters,p -> p.page);
    }

    public static ResultMode getResultMode(DynamicQueryParameters<?> parameters) {
        return get(parameters,p -> p.resultMode);
    }

    /**
     * For example, null parameters or an unset mode both give COLLECTION.
     */
    public static ResultMode getResultModeOrDefaultIfNull(DynamicQueryParameters<?> parameters) {
        return Optional.ofNullable(getResultMode(parameters)).orElseGet(() -> ResultMode.COLLECTION);
    }

    public enum ResultMode {
        COLLECTION,ONE,COUNT
    }
}
