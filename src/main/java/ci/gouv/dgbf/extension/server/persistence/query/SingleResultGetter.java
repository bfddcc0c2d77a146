package ci.gouv.dgbf.extension.server.persistence.query;

import jakarta.persistence.NoResultException;
import jakarta.persistence.TypedQuery;

public class SingleResultGetter<T> {

    protected TypedQuery<T> query;

    public SingleResultGetter(TypedQuery<T> query) {
        this.query = query;
    }

    /**
     * No row yields null. More than one row still throws.
     */
    public T get() {
        try {
            return query.getSingleResult();
        } catch (NoResultException exception) {
            return null;
        }
    }
}
