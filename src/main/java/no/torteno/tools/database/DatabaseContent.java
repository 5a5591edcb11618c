package no.torteno.tools.database;

import java.util.List;
import java.util.function.Predicate;

import no.torteno.tools.database.hibernate.BaseDatabaseObject;

/**
 * A named set of database tables, given by their entity classes, and the default rows of new tables.
 */
public abstract class DatabaseContent {

	/**
	 * Fixed at construction; subclasses supply only the tables and their default rows.
	 */
	private final String name;

	/**
	 * @param name the name of the content
	 */
	protected DatabaseContent(String name) {
		this.name = name;
	}

	/** @return the name of the content */
	public String getName() {
		return name;
	}

	/** @return the entity classes of the tables, each after those it refers to */
	public abstract List<Class<? extends BaseDatabaseObject>> getDatabaseClasses();

	/**
	 * Stores the default rows of the tables.
	 *
	 * @param connection the database
	 * @param databaseClassFilter accepts the entity classes whose default rows are stored
	 */
	public abstract void copyDefaultDataIntoTables(DatabaseConnection connection,
			Predicate<Class<? extends BaseDatabaseObject>> databaseClassFilter);
}
