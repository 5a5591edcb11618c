package no.torteno.lsss.database;

import java.awt.Component;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import no.torteno.lsss.database.tables.hibernate.DBParameter;
import no.torteno.tools.database.DatabaseConnection;
import no.torteno.tools.database.DatabaseContent;
import no.torteno.tools.database.hibernate.BaseDatabaseObject;
import no.torteno.tools.database.queries.QueryBuilder;
import no.torteno.tools.database.upgrade.UpgradableDatabaseContent;

import org.jspecify.annotations.Nullable;

/**
 * The LSSS database: connects to the database that the setting {@value #URL_PROPERTY} names (by default the file
 * database {@code ~/.lsss/database/lsss}), creates the tables of LSSS and of the plugins' contents, fills the tables
 * of a new content with its default rows, and upgrades a content whose stored version is older.
 */
public final class DatabaseManager {

	/** The system property holding the JDBC URL of the database. */
	public static final String URL_PROPERTY = "lsss.database.url";

	private final DatabaseConnection connection;
	private final DatabaseData databaseData;

	/**
	 * Opens and prepares the database.
	 *
	 * @param pluginContents the database contents of the plugins
	 * @param parentForDialog the parent of the upgrade dialogs, or null for none
	 */
	public DatabaseManager(List<? extends DatabaseContent> pluginContents, @Nullable Component parentForDialog) {
		List<DatabaseContent> contents = new ArrayList<>();
		contents.add(new LsssDatabaseContent());
		contents.addAll(pluginContents);
		Path defaultFile = Path.of(System.getProperty("user.home"), ".lsss", "database", "lsss");
		connection = new DatabaseConnection(System.getProperty(URL_PROPERTY, "jdbc:h2:file:" + defaultFile),
				contents.stream().flatMap(c -> c.getDatabaseClasses().stream()).distinct().toList());
		for (DatabaseContent content : contents) {
			Set<Class<? extends BaseDatabaseObject>> empty = content.getDatabaseClasses().stream()
					.filter(cls -> connection.executeStatelessValuedQuery(QueryBuilder.count(cls).build()) == 0)
					.collect(Collectors.toSet());
			if (empty.size() == content.getDatabaseClasses().size()) {
				content.copyDefaultDataIntoTables(connection, cls -> empty.contains(cls) || cls == DBParameter.class);
			} else if (content instanceof UpgradableDatabaseContent upgradable) {
				upgradable.getUpgradeEngine(parentForDialog).upgrade(connection);
			}
		}
		databaseData = new DatabaseData(connection);
	}

	/** @return the connection to the database */
	public DatabaseConnection getDatabaseConnection() {
		return connection;
	}

	/** @return the rows of the LSSS tables */
	public DatabaseData getDatabaseData() {
		return databaseData;
	}
}
