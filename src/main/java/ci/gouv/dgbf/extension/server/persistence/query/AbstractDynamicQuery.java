/*
 * Builds JPQL query strings from a parameters object, runs them on an entity manager supplied by a
 * subclass, and turns each Object[] row into a new instance of the result class. A projection is
 * registered under a name with an expression supplier and a row consumer. While building the
 * SELECT clause, buildProjections adds each known expression and records its name in the
 * parameters' processedProjectionsNames. The mapping step then replays those names, so rows must
 * be mapped with the same parameters object that built the query. Subclasses add joins,
 * predicates, groups, orders and bound parameters through hooks that add nothing by default.
 */
package ci.gouv.dgbf.extension.server.persistence.query;

import ci.gouv.dgbf.extension.core.ArrayContainer;
import ci.gouv.dgbf.extension.core.ArrayHelper;
import ci.gouv.dgbf.extension.core.ClassHelper;
import ci.gouv.dgbf.extension.core.Core;
import ci.gouv.dgbf.extension.core.NonBlankStringList;
import ci.gouv.dgbf.extension.core.NumberHelper;
import ci.gouv.dgbf.extension.core.StringList;
import ci.gouv.dgbf.extension.core.TimeHelper;
import ci.gouv.dgbf.extension.server.persistence.PersistenceHelper;
import ci.gouv.dgbf.extension.server.persistence.query.DynamicQueryParameters.ResultMode;
import ci.gouv.dgbf.extension.server.service.api.request.ProjectionDto;

import jakarta.inject.Inject;
import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;
import jakarta.persistence.TypedQuery;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * R is the row type; each mapped row becomes one fresh instance of resultClass filled by the
 * projection consumers.
 */
public abstract class AbstractDynamicQuery<R> {

    @Getter @Setter protected String entityName;
    @Getter @Setter protected String variableName;
    @Inject protected ArrayHelper arrayHelper;
    @Inject protected NumberHelper numberHelper;
    @Inject protected ClassHelper classHelper;
    @Inject protected TimeHelper timeHelper;

    protected Class<R> resultClass;
    protected Projections projections;

    protected AbstractDynamicQuery(Class<R> resultClass) {
        super();
        this.resultClass = resultClass;
        // Default alias used in the FROM clause and in default field projections, for example
        // "FROM Budget t" and "t.identifier".
        variableName = "t";
        projections = new Projections();
    }

    protected abstract EntityManager getEntityManager();

    /* Get */

    public List<R> getMany(DynamicQueryParameters<R> parameters) {
        // A null result mode counts as COLLECTION, so plain parameters pass here and the query
        // gets paging, grouping and ordering.
        validateResultMode(parameters,ResultMode.COLLECTION);
        var query = buildQuery(parameters);
        var arrays = query.getResultList();
        // Default transform returns the rows unchanged; it runs after fetching and before mapping,
        // so an override can reshape rows first.
        arrays = transform(arrays,parameters);
        return map(arrays,parameters);
    }

    void validateResultMode(DynamicQueryParameters<R> parameters,ResultMode expected) {
        var resultMode = DynamicQueryParameters.getResultModeOrDefaultIfNull(parameters);
        if(!expected.equals(resultMode))
            throw new IllegalStateException("Le mode de résultat doit être "+expected+" et non "+resultMode);
    }

    protected List<Object[]> transform(List<Object[]> arrays, DynamicQueryParameters<R> parameters) {
        return arrays;
    }

    public R getOne(DynamicQueryParameters<R> parameters) {
        validateResultMode(parameters,ResultMode.ONE);
        var query = buildQuery(parameters);
        var array = new SingleResultGetter<>(query).get();
        return map(array,parameters);
    }

    protected List<R> map(List<Object[]> arrays, DynamicQueryParameters<R> parameters) {
        return arrays.stream().map(array -> map(array,parameters)).toList();
    }

    protected R map(Object[] array, DynamicQueryParameters<R> parameters) {
        var arrayContainer = new ArrayContainer(array,arrayHelper,numberHelper,timeHelper);
        return map(arrayContainer,parameters);
    }

    protected R map(ArrayContainer arrayContainer, DynamicQueryParameters<R> parameters) {
        var instance = classHelper.instantiate(resultClass, null,null);
        // The instance is created before mapping so every consumer writes into the same object.
        map(arrayContainer,parameters,instance);
        return instance;
    }

    protected void map(ArrayContainer arrayContainer, DynamicQueryParameters<R> parameters,R instance) {
        // Only names that buildProjections found registered are in this set, so an unknown
        // requested name never reaches the map lookup here; the set is empty unless buildQuery
        // already ran with these parameters.
        DynamicQueryParameters.getProcessedProjectionsNames(parameters).forEach(name -> {
            projections.map.get(name).resultConsumer.accept(instance, arrayContainer);
        });
    }

    protected void mapIfProjectionHasName(DynamicQueryParameters<R> parameters,String name, Runnable runnable) {
        if(ProjectionDto.hasName(parameters.projection,name))
            runnable.run();
    }

    /* Count */

    public long count(DynamicQueryParameters<R> parameters) {
        var query = buildCountQuery(parameters);
        // A null single result is reported as a count of 0.
        return Optional.ofNullable(new SingleResultGetter<>(query).get()).orElseGet(() -> 0L);
    }

    /* Query */

    public TypedQuery<Long> buildCountQuery(DynamicQueryParameters<R> parameters) {
        // COUNT must be set explicitly: a null mode defaults to COLLECTION and is rejected here.
        validateResultMode(parameters,ResultMode.COUNT);
        validate(parameters);
        var queryString = buildQueryString(parameters);
        var query = getEntityManager().createQuery(queryString, Long.class);
        setParameters(query, parameters);
        return query;
    }

    public TypedQuery<Object[]> buildQuery(DynamicQueryParameters<R> parameters) {
        validate(parameters);
        var queryString = buildQueryString(parameters);
        var query = getEntityManager().createQuery(queryString, Object[].class);
        setParameters(query, parameters);
        // Paging is applied only in COLLECTION mode, so ONE and COUNT queries are never limited by
        // a page.
        setPage(query,parameters);
        return query;
    }

    protected void setPage(TypedQuery<Object[]> query, DynamicQueryParameters<R> parameters) {
        if(ResultMode.COLLECTION.equals(DynamicQueryParameters.getResultModeOrDefaultIfNull(parameters)))
            PersistenceHelper.page(query,DynamicQueryParameters.getPage(parameters));
    }

    protected void validate(DynamicQueryParameters<R> parameters) {
        // All problems are gathered before throwing, so one exception lists every missing piece.
        StringList messages = new StringList();

        messages.addIfBlank(entityName, "Le nom de l'entité ne doit pas être nul");
        messages.addIfBlank(variableName, "Le nom de la variable ne doit pas être nul");

        messages.addIfNull(getEntityManager(), "Le gestionnaire d'entité ne doit pas être nul");

        if(!messages.isListEmpty())
            throw new IllegalStateException(messages.stringify());
    }

    public String buildQueryString(DynamicQueryParameters<R> parameters) {
        var tokens = new NonBlankStringList();
        var fromString = buildFromString(parameters);
        // The GROUP BY string is built before the SELECT because in COUNT mode it decides between
        // COUNT and COUNT(DISTINCT).
        var groupByString = buildGroupByString(parameters);
        // When FROM is blank, no clause is added and the result is an empty string.
        if(!Core.isStringBlank(fromString)) {
            tokens.add(buildSelectString(parameters,groupByString));
            tokens.add(fromString);
            tokens.add(buildJoinString(parameters));
            tokens.add(buildWhereString(parameters));
            // GROUP BY and ORDER BY are emitted only in COLLECTION mode; ONE and COUNT queries get
            // neither clause.
            if(ResultMode.COLLECTION.equals(DynamicQueryParameters.getResultModeOrDefaultIfNull(parameters))) {
                tokens.add(groupByString);
                tokens.add(buildOrderByString(parameters));
            }
        }
        return tokens.getStrings().stream().collect(Collectors.joining(" "));
    }

    protected String buildSelectString(DynamicQueryParameters<R> parameters,String groupByString) {
        String string;
        if(ResultMode.COUNT.equals(DynamicQueryParameters.getResultModeOrDefaultIfNull(parameters))) {
            // With alias t this yields "COUNT(t)", or "COUNT(DISTINCT(t))" when a subclass groups,
            // so each root entity is counted once although the GROUP BY clause itself is left out
            // in this mode.
            if(Core.isStringBlank(groupByString))
                string = String.format("COUNT(%s)", variableName);
            else
                string = String.format("COUNT(DISTINCT(%s))", variableName);
        } else {
            var set = buildProjections(parameters);
            // With no matched projection the query selects only "t.identifier", and since no name
            // was processed the mapping sets nothing on the instance.
            if(Core.isCollectionEmpty(set)) {
                string = String.format("%s.%s", variableName, "identifier");
            }else
                string = set.stream().collect(Collectors.joining(","));
        }

        return "SELECT " + string;
    }

    protected Set<String> buildProjections(DynamicQueryParameters<R> parameters) {
        Set<String> set = new LinkedHashSet<>();
        buildProjections(parameters,set);
        return set;
    }

    protected void buildProjections(DynamicQueryParameters<R> parameters,Set<String> set) {
        DynamicQueryParameters.getProjectionNames(parameters).forEach(name -> {
            var projection = projections.getMap().get(name);
            // Unknown names are logged and skipped, and they are not recorded as processed, so
            // mapping ignores them.
            if(projection == null)
                Logger.getLogger(getClass().getName()).log(Level.WARNING,"La projection nommée {0} pas encore été définie.",name);
            else {
                set.add(projection.expressionSupplier.get());
                // This writes into the caller's parameters object; the recorded order follows the
                // requested names.
                parameters.processedProjectionsNames.add(name);
            }
        });
    }

    protected void addVariableProjection(Set<String> set,String fieldName,String variableName) {
        // For example, fieldName "code" and alias "t" give "t.code".
        set.add(String.format("%s.%s",variableName,fieldName));
    }

    protected void addVariableProjection(Set<String> set,String fieldName) {
        addVariableProjection(set,fieldName,variableName);
    }

    protected void addVariableProjections(Set<String> set, Set<String> fieldsNames,String variableName) {
        fieldsNames.forEach(fieldName -> addVariableProjection(set,fieldName,variableName));
    }

    protected void addVariableProjections(Set<String> set, Set<String> fieldsNames) {
        addVariableProjections(set,fieldsNames,variableName);
    }

    protected void addVariableProjections(Set<String> set, String...fieldsNames) {
        // Converting to a LinkedHashSet drops repeated field names but keeps the order in which
        // they were given.
        addVariableProjections(set,new LinkedHashSet<>(Arrays.asList(fieldsNames)));
    }

    protected void projectIfProjectionHasName(DynamicQueryParameters<R> parameters,String name, Runnable runnable) {
        if(ProjectionDto.hasName(parameters.projection,name))
            runnable.run();
    }

    /**
     * Registering a name that already exists replaces the earlier projection, because the registry
     * is a HashMap.
     */
    public void addProjection(String name,Supplier<String> expressionSupplier,BiConsumer<R, ArrayContainer> resultConsumer) {
        projections.add(name,expressionSupplier,resultConsumer);
    }

    protected String buildFromString(DynamicQueryParameters<R> parameters) {
        return String.format("FROM %s %s", entityName, variableName);
    }

    protected String buildJoinString(DynamicQueryParameters<R> parameters) {
        return null;
    }

    protected String buildWhereString(DynamicQueryParameters<R> parameters) {
        var set = buildPredicates(parameters);
        if(Core.isCollectionEmpty(set))
            return "";
        // For example, predicates "t.a = :a" and "t.b = :b" give "WHERE t.a = :a AND t.b = :b".
        return "WHERE " + set.stream().collect(Collectors.joining(" AND "));
    }

    protected Set<String> buildPredicates(DynamicQueryParameters<R> parameters) {
        return Collections.emptySet();
    }

    protected void addPredicateIfNotNull(StringList predicates,Object value,String predicate) {
        predicates.addIfNotNull(value, predicate);
    }

    protected String buildGroupByString(DynamicQueryParameters<R> parameters) {
        Set<String> set = buildGroups(parameters);
        if (Core.isCollectionEmpty(set))
            return "";
        return "GROUP BY " + set.stream().collect(Collectors.joining(","));
    }

    protected Set<String> buildGroups(DynamicQueryParameters<R> parameters) {
        // buildGroups(parameters, set) is reached only when isGrouped returns true; by default
        // neither adds anything.
        if (!isGrouped(parameters))
            return Collections.emptySet();
        Set<String> set = new LinkedHashSet<>();
        buildGroups(parameters, set);
        return set;
    }

    protected void buildGroups(DynamicQueryParameters<R> parameters, Set<String> set) {

    }

    protected boolean isGrouped(DynamicQueryParameters<R> parameters) {
        return false;
    }

    protected String buildOrderByString(DynamicQueryParameters<R> parameters) {
        Set<String> set = buildOrders(parameters);
        if (Core.isCollectionEmpty(set))
            return "";
        return "ORDER BY " + set.stream().collect(Collectors.joining(","));
    }

    protected Set<String> buildOrders(DynamicQueryParameters<R> parameters) {
        // Same gate as grouping: ordering entries are gathered only when isOrdered returns true.
        if (!isOrdered(parameters))
            return Collections.emptySet();
        Set<String> set = new LinkedHashSet<>();
        buildOrders(parameters, set);
        return set;
    }

    protected void buildOrders(DynamicQueryParameters<R> parameters, Set<String> set) {

    }

    protected boolean isOrdered(DynamicQueryParameters<R> parameters) {
        return false;
    }

    /**
     * Hook called for both the count and the row query, so named parameters bound here must match
     * the predicates built for either.
     */
    protected void setParameters(TypedQuery<?> query,DynamicQueryParameters<R> parameters) {
        
    }

    protected void setParameterIfValueNotNull(Query query,String name,Object value) {
        // A null value is not bound, so the matching predicate must also be left out, as
        // addPredicateIfNotNull does when adding predicates only for non-null values.
        if(value != null)
            query.setParameter(name, value);
    }

    /**
     * Name-to-projection registry shared by SELECT building and row mapping.
     */
    class Projections {

        @Getter @Setter
        Map<String,Projection> map = new HashMap<>();

        public Projections() {
        }

        Projections add(String name, Projection projection) {
            map.put(name, projection);
            return this;
        }

        public Projections add(String name, Supplier<String> expressionSupplier,BiConsumer<R, ArrayContainer> resultConsumer) {
            return add(name, new Projection().expressionSupplier(expressionSupplier).resultConsumer(resultConsumer));
        }
    }

    @Getter @Setter
    @Accessors(fluent = true)
    class Projection {
        Supplier<String> expressionSupplier;
        BiConsumer<R, ArrayContainer> resultConsumer;
    }
}
