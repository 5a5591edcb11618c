package no.torteno.tools.database.queries;

import org.hibernate.StatelessSession;

/**
 * Deletes the rows that an HQL delete statement selects.
 */
public final class DeleteQuery implements StatelessDatabaseQuery {

	private final String query;

	/**
	 * @param query the HQL delete statement
	 */
	public DeleteQuery(String query) {
		this.query = query;
	}

	@Override
	public void execute(StatelessSession session) {
		// Runs as a mutation query, and the count of deleted rows is dropped.
		session.createMutationQuery(query).executeUpdate();
	}
}
