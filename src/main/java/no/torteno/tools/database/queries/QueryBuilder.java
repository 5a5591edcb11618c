package no.torteno.tools.database.queries;

import java.util.function.Function;

import no.torteno.tools.database.DatabaseColumn;

/**
 * Builds an HQL query on one entity from conditions on its columns, and the query object that runs it.
 *
 * @param <Q> the query object that {@link #build()} returns
 */
public final class QueryBuilder<Q> {

	/**
	 * Every query names its entity by this alias, so conditions refer to columns as "a.<path>".
	 */
	private static final String ALIAS = "a";

	private final Class<?> table;
	private final StringBuilder query;
	private final Function<String, Q> factory;

	private QueryBuilder(Class<?> table, String head, Function<String, Q> factory) {
		this.table = table;
		// The entity is named by the class's simple name, so it must match the HQL entity name.
		// For example, fetch(Foo.class) starts with "select a from Foo a".
		this.query = new StringBuilder(head).append(" from ").append(table.getSimpleName()).append(' ').append(ALIAS);
		this.factory = factory;
	}

	/**
	 * @param <T> the entity
	 * @param table the entity
	 * @return a builder of a query fetching its rows
	 */
	public static <T> QueryBuilder<FetchQuery<T>> fetch(Class<T> table) {
		return new QueryBuilder<>(table, "select " + ALIAS, hql -> new FetchQuery<>(table, hql));
	}

	/**
	 * @param table the entity
	 * @return a builder of a query counting its rows
	 */
	public static QueryBuilder<StatelessValuedDatabaseQuery<Long>> count(Class<?> table) {
		// The count comes back as a single Long.
		return new QueryBuilder<>(table, "select count(*)",
				hql -> session -> session.createSelectionQuery(hql, Long.class).getSingleResult());
	}

	/**
	 * @param table the entity
	 * @return a builder of a query deleting its rows
	 */
	public static QueryBuilder<DeleteQuery> delete(Class<?> table) {
		return new QueryBuilder<>(table, "delete", DeleteQuery::new);
	}

	/** @return this builder, its conditions started */
	public QueryBuilder<Q> where() {
		// Text is appended without checking order. where() must come once before the first eq(),
		// and and() must come between conditions.
		query.append(" where");
		return this;
	}

	/** @return this builder, its next condition joined to the former */
	public QueryBuilder<Q> and() {
		query.append(" and");
		return this;
	}

	/**
	 * @param column the column
	 * @param value its value, a number, text or boolean
	 * @return this builder with the condition that the column equals the value
	 */
	public QueryBuilder<Q> eq(DatabaseColumn column, Object value) {
		// Text is single-quoted with inner quotes doubled, so O'Neil becomes 'O''Neil'. Other
		// values are written unquoted by String.valueOf.
		String literal = value instanceof String text ? "'" + text.replace("'", "''") + "'" : String.valueOf(value);
		query.append(' ').append(ALIAS).append('.').append(column.getPath(table)).append(" = ").append(literal);
		return this;
	}

	/** @return the HQL query */
	public String getQuery() {
		return query.toString();
	}

	/** @return the query object running the HQL query */
	public Q build() {
		// Each call makes a new query object from the text as it stands.
		return factory.apply(getQuery());
	}
}
