package no.torteno.lsss.database;

import java.io.IOException;
import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Level;

import no.torteno.lsss.LSSS;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.database.tables.hibernate.DBParameter;
import no.torteno.lsss.database.tables.hibernate.Nation;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.Platform;
import no.torteno.lsss.database.tables.hibernate.Purpose;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.tools.database.DatabaseConnection;
import no.torteno.tools.database.DatabaseContent;
import no.torteno.tools.database.content.DatabaseXmlContent;
import no.torteno.tools.database.hibernate.BaseDatabaseObject;
import no.torteno.tools.logging.Log;

/**
 * The tables of LSSS itself, which the plugins' tables refer to; their default rows are the XML files of
 * {@code data/database/default/content} in the installation folder.
 */
public final class LsssDatabaseContent extends DatabaseContent {

	/** The LSSS entity classes, each after those it refers to. */
	public static final List<Class<? extends BaseDatabaseObject>> DATABASE_CLASSES = List.of(
			Nation.class, Platform.class, Survey.class, AcousticCategory.class, Purpose.class, Observation.class,
			DBParameter.class);

	/** Creates the LSSS content. */
	public LsssDatabaseContent() {
		super("LSSS");
	}

	@Override
	public List<Class<? extends BaseDatabaseObject>> getDatabaseClasses() {
		return DATABASE_CLASSES;
	}

	@Override
	public void copyDefaultDataIntoTables(DatabaseConnection connection,
			Predicate<Class<? extends BaseDatabaseObject>> databaseClassFilter) {
		try {
			new DatabaseXmlContent(DATABASE_CLASSES, LSSS.getInstallationDir().resolve("data").resolve("database")
					.resolve("default").resolve("content"), databaseClassFilter).save(connection);
		} catch (IOException e) {
			Log.global.log(Level.WARNING, e.getMessage(), e);
		}
	}
}
