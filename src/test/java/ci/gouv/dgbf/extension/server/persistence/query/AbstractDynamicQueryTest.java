/*
 * Tests AbstractDynamicQuery through ItemQuery against three stored items: codes A, B and C, with
 * quantities 5, 7 and 9 and dates one day apart. The container, the factory and the rows are set
 * up once for the class; before each test an ItemQuery is taken from the container and given a new
 * entity manager. The expected query strings show the variable named t and which clauses each
 * result mode keeps.
 */
package ci.gouv.dgbf.extension.server.persistence.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ci.gouv.dgbf.extension.example.Item;
import ci.gouv.dgbf.extension.example.ItemDto;
import ci.gouv.dgbf.extension.example.ItemQuery;
import ci.gouv.dgbf.extension.server.persistence.query.DynamicQueryParameters.ResultMode;

import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.Persistence;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AbstractDynamicQueryTest {

    static final LocalDateTime DATE = LocalDateTime.of(2026, 1, 2, 10, 30);
    static WeldContainer container;
    static EntityManagerFactory entityManagerFactory;
    ItemQuery query;

    @BeforeAll
    static void start() {
        container = new Weld().addBeanClass(ItemQuery.class).initialize();
        entityManagerFactory = Persistence.createEntityManagerFactory("items");
        var entityManager = entityManagerFactory.createEntityManager();
        entityManager.getTransaction().begin();
        // Timestamp.valueOf reads the date in the default time zone, the same zone TimeHelper
        // uses, so each date read back equals the one stored.
        entityManager.persist(new Item("1", "A", 5, Timestamp.valueOf(DATE)));
        entityManager.persist(new Item("2", "B", 7, Timestamp.valueOf(DATE.plusDays(1))));
        entityManager.persist(new Item("3", "C", 9, Timestamp.valueOf(DATE.plusDays(2))));
        entityManager.getTransaction().commit();
        entityManager.close();
    }

    @AfterAll
    static void stop() {
        entityManagerFactory.close();
        container.close();
    }

    @BeforeEach
    void select() {
        query = container.select(ItemQuery.class).get();
        query.setEntityManager(entityManagerFactory.createEntityManager());
    }

    static DynamicQueryParameters<ItemDto> parameters(ResultMode resultMode,String...projectionNames) {
        var parameters = new DynamicQueryParameters<ItemDto>();
        parameters.setResultMode(resultMode);
        parameters.projection().addNames(projectionNames);
        return parameters;
    }

    @Test
    void buildQueryString() {
        // A null result mode builds like a collection query, with select, where, group by and
        // order by clauses.
        var parameters = parameters(null, "code", "total");
        parameters.filter().addField("code", "A").addField("minimumQuantity", 6);
        var where = "FROM Item t WHERE t.code = :code AND t.quantity >= :minimumQuantity";
        assertEquals("SELECT t.code,SUM(t.quantity) "+where+" GROUP BY t.code ORDER BY t.code", query.buildQueryString(parameters));
        parameters.setResultMode(ResultMode.ONE);
        assertEquals("SELECT t.code,SUM(t.quantity) "+where, query.buildQueryString(parameters));
        parameters.setResultMode(ResultMode.COUNT);
        // COUNT drops the select list and the ordering; with total grouped, it counts DISTINCT(t)
        // and leaves out GROUP BY.
        assertEquals("SELECT COUNT(DISTINCT(t)) "+where, query.buildQueryString(parameters));
        // Without total there is no grouping, so a plain COUNT(t) is expected.
        assertEquals("SELECT COUNT(t) FROM Item t", query.buildQueryString(parameters(ResultMode.COUNT, "code")));
        // Unknown names are skipped, and when no name is left the identifier is selected.
        assertEquals("SELECT t.identifier FROM Item t ORDER BY t.code", query.buildQueryString(parameters(null, "unknown")));
    }

    @Test
    void getMany() {
        var parameters = parameters(null, "code", "unknown", "quantity", "createdAt");
        var items = query.getMany(parameters);
        assertEquals(List.of("A", "B", "C"), items.stream().map(ItemDto::getCode).toList());
        // The Integer column value 7 comes back as a Long through getNextAsLong.
        assertEquals(7L, items.get(1).getQuantity());
        assertEquals(DATE.plusDays(1), items.get(1).getCreatedAt());
        // First 1 with size 1 skips A and keeps only B.
        parameters.page().setFirst(1);
        parameters.page().setSize(1);
        assertEquals(List.of("B"), query.getMany(parameters).stream().map(ItemDto::getCode).toList());
    }

    @Test
    void getOne() {
        var parameters = parameters(ResultMode.ONE, "quantity");
        parameters.filter().addField("code", "C");
        assertEquals(9L, query.getOne(parameters).getQuantity());
        // addField replaces code C with Z; no row matches, yet getOne is still expected to return
        // an object, with a null quantity.
        parameters.filter().addField("code", "Z");
        assertNull(query.getOne(parameters).getQuantity());
    }

    @Test
    void count() {
        var parameters = parameters(ResultMode.COUNT);
        parameters.filter().addField("minimumQuantity", 6);
        // minimumQuantity 6 keeps the quantities 7 and 9.
        assertEquals(2, query.count(parameters));
        // With total projected and no filter, the count is still 3.
        assertEquals(3, query.count(parameters(ResultMode.COUNT, "total")));
        parameters.filter().addField("code", "Z");
        // The filter now holds both code Z and minimumQuantity 6, and no row matches both.
        assertEquals(0, query.count(parameters));
    }

    @Test
    void refusals() {
        // A null result mode counts as COLLECTION, which getOne refuses.
        var exception = assertThrows(IllegalStateException.class, () -> query.getOne(parameters(null)));
        assertEquals("Le mode de résultat doit être ONE et non COLLECTION", exception.getMessage());
        query.setEntityName(" ");
        query.setVariableName(null);
        query.setEntityManager(null);
        // Each broken setting adds its own message, and the messages are joined with a comma and a
        // space in this order: entity name, variable name, entity manager.
        exception = assertThrows(IllegalStateException.class, () -> query.getMany(parameters(null)));
        assertEquals("Le nom de l'entité ne doit pas être nul, Le nom de la variable ne doit pas être nul, "
                +"Le gestionnaire d'entité ne doit pas être nul", exception.getMessage());
    }
}
