package no.torteno.lsss.database;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import no.torteno.lsss.database.tables.hibernate.DBParameter;
import no.torteno.lsss.database.tables.hibernate.Nation;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.ObservationPK;
import no.torteno.lsss.database.tables.hibernate.Platform;
import no.torteno.lsss.database.tables.hibernate.PlatformPK;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.lsss.database.tables.hibernate.SurveyPK;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterData2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterObject2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterType2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Type2D;
import no.torteno.tools.database.DatabaseConnection;
import no.torteno.tools.database.hibernate.BaseDatabaseObject;
import no.torteno.tools.database.queries.QueryBuilder;
import no.torteno.tools.database.upgrade.DatabaseUpgraderFactory;
import no.torteno.tools.database.upgrade.UpgradableDatabaseContent;
import no.torteno.tools.upgrade.UpgradeEngine;

import org.jspecify.annotations.Nullable;
import org.junit.jupiter.api.Test;

/**
 * The LSSS database on an in-memory H2: schema, storing and fetching, upgrading.
 */
final class DatabaseTest {

	/**
	 * Plugin entities that share the database with the LSSS classes.
	 */
	private static final List<Class<? extends BaseDatabaseObject>> PROMBE_CLASSES = List.of(
			ScatterType2D.class, Type2D.class, ScatterObject2D.class, Scatter2D.class, ScatterData2D.class);

	private static List<Class<? extends BaseDatabaseObject>> allClasses() {
		List<Class<? extends BaseDatabaseObject>> classes = new ArrayList<>(LsssDatabaseContent.DATABASE_CLASSES);
		classes.addAll(PROMBE_CLASSES);
		return classes;
	}

	@Test
	void entitiesOfLsssAndPluginCreateTheirTables() {
		// Each test uses its own in-memory database name, so no rows are shared.
		try (var connection = new DatabaseConnection("jdbc:h2:mem:schema", allClasses())) {
			for (var cls : allClasses()) {
				// A count of 0 for each class shows that its table exists.
				assertEquals(0L, connection.executeStatelessValuedQuery(QueryBuilder.count(cls).build()), cls.getName());
			}
		}
	}

	@Test
	void rowStoredThroughQueriesIsFetchedBack() {
		try (var connection = new DatabaseConnection("jdbc:h2:mem:store", LsssDatabaseContent.DATABASE_CLASSES)) {
			var survey = new Survey();
			survey.setCompId(new SurveyPK((short) 58, (short) 1019, 2024001));
			var observation = new Observation(new ObservationPK((short) 58, (short) 1019, 2024001, 20240612, 13154510,
					(short) 13000), 1203.5f, 60.4f, 5.2f, 310f);
			connection.asyncExecuteStatelessQuery(session -> {
				session.insert(new Nation((short) 58, "Norway"));
				var platform = new Platform();
				platform.setCompId(new PlatformPK((short) 58, (short) 1019));
				session.insert(platform);
				session.insert(survey);
			});
			// Both queries are asynchronous. waitUntilFinished must come before the fetch, or the
			// rows may not be there yet.
			connection.asyncExecuteQuery(session -> session.persist(observation));
			connection.waitUntilFinished();

			List<Observation> fetched = connection.executeFetchQuery(LsssQuery.fetch(Observation.class, survey));
			assertEquals(List.of(observation), fetched);
			assertEquals(1203.5f, fetched.getFirst().getDistance());
		}
	}

	@Test
	void contentWithOlderStoredVersionIsUpgraded() {
		// DB_CLOSE_DELAY=-1 keeps the H2 in-memory database after this connection closes, so
		// DatabaseManager later opens the same rows.
		String url = "jdbc:h2:mem:upgrade;DB_CLOSE_DELAY=-1";
		try (var connection = new DatabaseConnection(url, allClasses())) {
			var type = new Type2D();
			type.setType2D((short) 1);
			type.setType2DName("PROMBE");
			connection.executeStatelessQuery(session -> {
				session.insert(type);
				// A stored version of "1" makes the upgrade run its step to "2", the script
				// upgrade/1.sql, which renames the row to "upgraded".
				session.insert(new DBParameter(TestContent.VERSION, "1"));
			});
		}
		// DatabaseManager takes its URL from this property. It is cleared in finally so other
		// tests get the default.
		System.setProperty(DatabaseManager.URL_PROPERTY, url);
		try {
			var connection = new DatabaseManager(List.of(new TestContent()), null).getDatabaseConnection();
			assertEquals("2", new TestContent().getVersionOf(connection));
			assertEquals("upgraded", connection.executeFetchQuery(LsssQuery.fetch(Type2D.class)).getFirst().getType2DName());
			connection.close();
		} finally {
			System.clearProperty(DatabaseManager.URL_PROPERTY);
		}
	}

	/** A content at version 2 whose step from version 1 is the test script {@code upgrade/1.sql}. */
	private static final class TestContent extends UpgradableDatabaseContent {

		static final String VERSION = "TestVersion";

		TestContent() {
			super("Test");
		}

		@Override
		public List<Class<? extends BaseDatabaseObject>> getDatabaseClasses() {
			return PROMBE_CLASSES;
		}

		@Override
		public String getVersionOf(DatabaseConnection connection) {
			var parameters = connection.executeFetchQuery(LsssQuery.fetch(DBParameter.class, DatabaseData.PAR_NAME, VERSION));
			// "0" when no version row exists.
			return parameters.isEmpty() ? "0" : parameters.getFirst().getParValue();
		}

		@Override
		public String getTargetVersion() {
			return "2";
		}

		@Override
		public UpgradeEngine<DatabaseConnection> getUpgradeEngine(@Nullable Component parentForDialog) {
			return new UpgradeEngine<>("test database", getTargetVersion(), this::getVersionOf,
					new DatabaseUpgraderFactory(parentForDialog, "no/torteno/lsss/database/upgrade"));
		}

		@Override
		public void copyDefaultDataIntoTables(DatabaseConnection connection,
				Predicate<Class<? extends BaseDatabaseObject>> databaseClassFilter) {
			// Stamps the target version, so getVersionOf then returns "2" and no upgrade step is
			// due.
			connection.executeStatelessQuery(session -> session.upsert(new DBParameter(VERSION, getTargetVersion())));
		}
	}
}
