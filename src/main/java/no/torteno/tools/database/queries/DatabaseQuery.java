package no.torteno.tools.database.queries;

import org.hibernate.Session;

/**
 * Work on the database through a session, run in one transaction.
 */
@FunctionalInterface
public interface DatabaseQuery {

	/**
	 * @param session the open session
	 */
	void execute(Session session);
}
