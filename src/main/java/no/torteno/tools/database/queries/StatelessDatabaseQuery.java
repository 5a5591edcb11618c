package no.torteno.tools.database.queries;

import org.hibernate.StatelessSession;

/**
 * Work on the database through a stateless session, run in one transaction.
 */
@FunctionalInterface
public interface StatelessDatabaseQuery {

	/**
	 * @param session the open stateless session
	 */
	void execute(StatelessSession session);
}
