package ci.gouv.dgbf.extension.server.persistence;

import ci.gouv.dgbf.extension.server.service.api.request.PageDto;

import jakarta.persistence.TypedQuery;

public class PersistenceHelper {

    /**
     * Sets the first result and the maximum results from the page's values that are not null. A
     * null page leaves the query as it is.
     */
    public static void page(TypedQuery<?> query,PageDto page) {
        if(page == null)
            return;
        if(page.getFirst() != null)
            query.setFirstResult(page.getFirst());
        if(page.getSize() != null)
            query.setMaxResults(page.getSize());
    }
}
