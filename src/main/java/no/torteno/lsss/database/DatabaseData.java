package no.torteno.lsss.database;

import java.util.List;

import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.database.tables.hibernate.DBParameter;
import no.torteno.lsss.database.tables.hibernate.Platform;
import no.torteno.tools.database.DatabaseColumn;
import no.torteno.tools.database.DatabaseConnection;
import no.torteno.tools.database.queries.QueryBuilder;

/**
 * The LSSS tables' columns that queries name, and the rows of the LSSS tables that LSSS reads.
 */
public final class DatabaseData {

	/** The name of a {@link DBParameter}. */
	public static final DatabaseColumn PAR_NAME = new DatabaseColumn("parName", DBParameter.class);
	/** The nation of a survey's row. */
	public static final DatabaseColumn NATION = new DatabaseColumn("nation");
	/** The platform of a survey's row. */
	public static final DatabaseColumn PLATFORM = new DatabaseColumn("platform");
	/** The survey number of a survey's row. */
	public static final DatabaseColumn SURVEY = new DatabaseColumn("survey");

	private final DatabaseConnection connection;

	/**
	 * @param connection the database
	 */
	public DatabaseData(DatabaseConnection connection) {
		this.connection = connection;
	}

	/**
	 * @param platform a platform
	 * @return its acoustic categories, as stored now
	 */
	public Rows<AcousticCategory> getAcousticCategories(Platform platform) {
		return new Rows<>(connection.executeFetchQuery(QueryBuilder.fetch(AcousticCategory.class).where()
				.eq(NATION, platform.getCompId().getNation()).and()
				.eq(PLATFORM, platform.getCompId().getPlatform()).build()));
	}

	/**
	 * Rows fetched from a table.
	 *
	 * @param <T> the entity
	 * @param rows the rows
	 */
	public record Rows<T>(List<T> rows) {

		/** @return the rows */
		public List<T> getAll() {
			return rows;
		}
	}
}
