/*
 * Runs ItemQuery against a store: three items are persisted and committed, then one ItemQuery bean
 * answers a paged list, a single filtered row and a filtered count, and each answer is printed.
 * Each call gets new DynamicQueryParameters, so projections and filters from one call do not carry
 * into the next.
 */
package ci.gouv.dgbf.extension.example;

import ci.gouv.dgbf.extension.server.persistence.query.DynamicQueryParameters;
import ci.gouv.dgbf.extension.server.persistence.query.DynamicQueryParameters.ResultMode;

import jakarta.persistence.Persistence;

import java.util.Date;

import org.jboss.weld.environment.se.Weld;

/**
 * A caller's application: Weld SE fills the helpers of ItemQuery, Hibernate stores a few items in
 * H2 in memory, and the query reads them back.
 */
public class Example {

    public static void main(String[] arguments) {
        // Try-with-resources closes the factory and the container when main ends or throws, in the
        // reverse order of their opening.
        try (var container = new Weld().addBeanClass(ItemQuery.class).initialize();
                var entityManagerFactory = Persistence.createEntityManagerFactory("items")) {
            var entityManager = entityManagerFactory.createEntityManager();
            entityManager.getTransaction().begin();
            entityManager.persist(new Item("1", "PAPIER", 12, new Date()));
            entityManager.persist(new Item("2", "STYLO", 40, new Date()));
            entityManager.persist(new Item("3", "ENCRE", 3, new Date()));
            entityManager.getTransaction().commit();

            var query = container.select(ItemQuery.class).get();
            query.setEntityManager(entityManager);

            var parameters = new DynamicQueryParameters<ItemDto>();
            parameters.projection().addNames("code", "quantity", "createdAt");
            parameters.page().setSize(2);
            // Ordered by code, the rows are ENCRE, PAPIER, STYLO, so size 2 keeps ENCRE and
            // PAPIER.
            System.out.println("getMany, two first by code: "+query.getMany(parameters));

            parameters = new DynamicQueryParameters<ItemDto>();
            parameters.setResultMode(ResultMode.ONE);
            parameters.projection().addNames("code", "quantity");
            parameters.filter().addField("code", "STYLO");
            // Only code and quantity are projected, so createdAt stays null in the printed result.
            System.out.println("getOne, code STYLO: "+query.getOne(parameters));

            parameters = new DynamicQueryParameters<ItemDto>();
            parameters.setResultMode(ResultMode.COUNT);
            parameters.filter().addField("minimumQuantity", 10);
            // Quantities 12 and 40 reach 10 and quantity 3 does not, so the count is 2.
            System.out.println("count, quantity of 10 or more: "+query.count(parameters));
        }
    }
}
