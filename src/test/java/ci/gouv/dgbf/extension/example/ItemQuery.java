/*
 * Describes Item for AbstractDynamicQuery: each named projection pairs a select expression with a
 * setter that reads the next column of a result row, and each filter name maps to a predicate with
 * a matching parameter. Grouping by code applies only when total is projected; ordering by code is
 * always requested, though the test expects the ONE and COUNT modes to leave it out.
 */
package ci.gouv.dgbf.extension.example;

import ci.gouv.dgbf.extension.core.StringList;
import ci.gouv.dgbf.extension.server.persistence.query.AbstractDynamicQuery;
import ci.gouv.dgbf.extension.server.persistence.query.DynamicQueryParameters;
import ci.gouv.dgbf.extension.server.service.api.request.FilterDto;
import ci.gouv.dgbf.extension.server.service.api.request.ProjectionDto;

import jakarta.persistence.EntityManager;
import jakarta.persistence.TypedQuery;

import java.util.LinkedHashSet;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

/**
 * A caller's query over Item: projections code, quantity, createdAt and total (grouped by code),
 * filters code and minimumQuantity, ordered by code.
 */
public class ItemQuery extends AbstractDynamicQuery<ItemDto> {

    @Getter @Setter EntityManager entityManager;

    public ItemQuery() {
        super(ItemDto.class);
        entityName = "Item";
        // Expressions are suppliers, so variableName is read when the query string is built; each
        // setter reads exactly one column, so the read order must follow the select order.
        addProjection("code", () -> variableName+".code", (dto,array) -> dto.setCode((String) array.getNext()));
        addProjection("quantity", () -> variableName+".quantity", (dto,array) -> dto.setQuantity(array.getNextAsLong()));
        addProjection("createdAt", () -> variableName+".createdAt", (dto,array) -> dto.setCreatedAt(array.getNextAsLocalDateTime()));
        // total fills quantity with the per-code sum and is what turns grouping on in isGrouped.
        addProjection("total", () -> "SUM("+variableName+".quantity)", (dto,array) -> dto.setQuantity(array.getNextAsLong()));
    }

    @Override
    protected Set<String> buildPredicates(DynamicQueryParameters<ItemDto> parameters) {
        var filter = DynamicQueryParameters.getFilter(parameters);
        var predicates = new StringList();
        // Predicates are kept in this order by the LinkedHashSet; the test expects them joined by
        // AND, with code first.
        addPredicateIfNotNull(predicates, FilterDto.getFieldValue(filter, "code"), variableName+".code = :code");
        addPredicateIfNotNull(predicates, FilterDto.getFieldValue(filter, "minimumQuantity"), variableName+".quantity >= :minimumQuantity");
        return new LinkedHashSet<>(predicates.getStrings());
    }

    @Override
    protected void setParameters(TypedQuery<?> query,DynamicQueryParameters<ItemDto> parameters) {
        var filter = DynamicQueryParameters.getFilter(parameters);
        // Each parameter is bound under the same non-null test that added its predicate, so this
        // method and buildPredicates must change together.
        setParameterIfValueNotNull(query, "code", FilterDto.getFieldValue(filter, "code"));
        setParameterIfValueNotNull(query, "minimumQuantity", FilterDto.getFieldValue(filter, "minimumQuantity"));
    }

    @Override
    protected boolean isGrouped(DynamicQueryParameters<ItemDto> parameters) {
        return ProjectionDto.hasName(DynamicQueryParameters.getProjection(parameters), "total");
    }

    @Override
    protected void buildGroups(DynamicQueryParameters<ItemDto> parameters,Set<String> set) {
        set.add(variableName+".code");
    }

    @Override
    protected boolean isOrdered(DynamicQueryParameters<ItemDto> parameters) {
        return true;
    }

    @Override
    protected void buildOrders(DynamicQueryParameters<ItemDto> parameters,Set<String> set) {
        set.add(variableName+".code");
    }
}
