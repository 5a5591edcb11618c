package no.torteno.tools.database.queries;

import java.util.List;

import no.torteno.tools.database.DatabaseColumn;

import org.hibernate.StatelessSession;

/**
 * Fetches the rows of an entity that a query selects.
 *
 * @param <T> the entity
 */
public final class FetchQuery<T> implements StatelessValuedDatabaseQuery<List<T>> {

	private final Class<T> type;
	private final String query;

	/**
	 * @param type the entity
	 * @param query the HQL selecting the rows
	 */
	public FetchQuery(Class<T> type, String query) {
		this.type = type;
		this.query = query;
	}

	/**
	 * Fetches the rows whose column equals a value.
	 *
	 * @param type the entity
	 * @param column the column
	 * @param value the value
	 */
	public FetchQuery(Class<T> type, DatabaseColumn column, Object value) {
		// Gives HQL such as "select a from Entity a where a.path = value", with text quoted by
		// QueryBuilder.
		this(type, QueryBuilder.fetch(type).where().eq(column, value).getQuery());
	}

	@Override
	public List<T> executeAndGetValue(StatelessSession session) {
		// All matching rows as a list, empty if none match.
		return session.createSelectionQuery(query, type).getResultList();
	}
}
