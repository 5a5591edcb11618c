package no.torteno.tools.database.queries;

import org.hibernate.StatelessSession;

/**
 * Stateless query that returns a value.
 *
 * @param <T> the type of the value
 */
@FunctionalInterface
public interface StatelessValuedDatabaseQuery<T> {

    /**
     * Executes the query.
     *
     * @param session has to be stateless
     * @return the requested value
     */
    T executeAndGetValue(final StatelessSession session);

}
