package no.torteno.lsss.database;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;
import no.torteno.lsss.database.tables.hibernate.BaseSurveyPK;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.tools.database.DatabaseColumn;
import no.torteno.tools.database.queries.FetchQuery;
import no.torteno.tools.database.queries.QueryBuilder;

/**
 * Queries on the LSSS tables: all rows, the rows of a survey, the rows with a column value.
 */
public final class LsssQuery {

	private LsssQuery() {
	}

	/**
	 * @param <T> the entity
	 * @param table the entity
	 * @return a query fetching all its rows
	 */
	public static <T> FetchQuery<T> fetch(Class<T> table) {
		return QueryBuilder.fetch(table).build();
	}

	/**
	 * @param <T> the entity
	 * @param table the entity
	 * @param survey the survey
	 * @return a query fetching the rows of the survey
	 */
	public static <T extends BaseSurveyObject<?>> FetchQuery<T> fetch(Class<T> table, Survey survey) {
		return forSurvey(QueryBuilder.fetch(table), survey.getCompId()).build();
	}

	/**
	 * @param <T> the entity
	 * @param table the entity
	 * @param column a column
	 * @param value its value
	 * @return a query fetching the rows whose column has the value
	 */
	public static <T> FetchQuery<T> fetch(Class<T> table, DatabaseColumn column, Object value) {
		return new FetchQuery<>(table, column, value);
	}

	/**
	 * @param <Q> the query object built
	 * @param builder a builder without conditions
	 * @param survey the key of the survey, or of a row of it
	 * @return the builder with the conditions that select the rows of the survey
	 */
	public static <Q> QueryBuilder<Q> forSurvey(QueryBuilder<Q> builder, BaseSurveyPK survey) {
		return builder.where().eq(DatabaseData.NATION, survey.getNation())
				.and().eq(DatabaseData.PLATFORM, survey.getPlatform())
				.and().eq(DatabaseData.SURVEY, survey.getSurvey());
	}
}
