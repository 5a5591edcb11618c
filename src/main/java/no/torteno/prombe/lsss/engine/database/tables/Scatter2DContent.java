/*
 * Describes the PROMBE 2D tables as upgradable database content. The stored schema version is read
 * from a DBParameter row named 2DVersion and compared by an UpgradeEngine with the target version,
 * using upgrade scripts found under a resource path. Default rows are loaded as XML from the
 * plugin's content directory inside the installation, for the core LSSS classes plus the 2D
 * classes, and a version row is added so that saving the defaults also records the target version.
 */
package no.torteno.prombe.lsss.engine.database.tables;

import java.awt.Component;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Level;

import no.torteno.lsss.LSSS;
import no.torteno.lsss.database.DatabaseData;
import no.torteno.lsss.database.LsssDatabaseContent;
import no.torteno.lsss.database.LsssQuery;
import no.torteno.lsss.database.tables.hibernate.DBParameter;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterData2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterObject2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterType2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Type2D;
import no.torteno.tools.UnionList;
import no.torteno.tools.database.DatabaseConnection;
import no.torteno.tools.database.content.DatabaseXmlContent;
import no.torteno.tools.database.hibernate.BaseDatabaseObject;
import no.torteno.tools.database.upgrade.DatabaseUpgraderFactory;
import no.torteno.tools.database.upgrade.UpgradableDatabaseContent;
import no.torteno.tools.logging.Log;
import no.torteno.tools.upgrade.UpgradeEngine;

import org.jspecify.annotations.Nullable;

/**
 * Upgradable database content for the PROMBE 2D tables.
 */
public final class Scatter2DContent extends UpgradableDatabaseContent {
    /** The version parameter key. */
    private static final String VERSION_PARAM_NAME = "2DVersion";

    /** The target database version; current version. */
    private static final String TARGET_VERSION = "1";

    /** Directory of the default content. */
    public static final Path DEFAULT_CONTENT_DIR = LSSS.getInstallationDir()
            .resolve("plugins").resolve("prombe").resolve("data")
            .resolve("database").resolve("default").resolve("content");

    /**
     * Classes owned by this content; getDatabaseClasses returns this list and allDatabaseClasses
     * puts it after the core LSSS list.
     */
    public static final List<Class<? extends BaseDatabaseObject>> DATABASE_CLASSES
            = List.of(ScatterType2D.class, Type2D.class, ScatterObject2D.class,
                    Scatter2D.class, ScatterData2D.class);

    /**
     * Constructs the 2D database content.
     */
    public Scatter2DContent() {
        super("2D");
    }

    @Override
    public List<Class<? extends BaseDatabaseObject>> getDatabaseClasses() {
        return DATABASE_CLASSES;
    }

    public static List<Class<? extends BaseDatabaseObject>> allDatabaseClasses() {
        return new UnionList<>(LsssDatabaseContent.DATABASE_CLASSES, DATABASE_CLASSES);
    }

    @Override
    public String getVersionOf(final DatabaseConnection connection) {
        // Looks up parameter rows whose name is 2DVersion; with none the version is taken as "0",
        // otherwise the first row's value is returned.
        final List<DBParameter> parameters = connection.executeFetchQuery(
                LsssQuery.fetch(DBParameter.class,
                        DatabaseData.PAR_NAME, VERSION_PARAM_NAME));
        return parameters.isEmpty() ? "0" : parameters.getFirst().getParValue();
    }

    @Override
    public String getTargetVersion() {
        return TARGET_VERSION;
    }

    @Override
    public UpgradeEngine<DatabaseConnection> getUpgradeEngine(final @Nullable Component parentForDialog) {
        // The engine reads the current version through getVersionOf and upgrades toward
        // TARGET_VERSION; parentForDialog may be null.
        return new UpgradeEngine<>(
                "2D database",
                getTargetVersion(),
                this::getVersionOf,
                new DatabaseUpgraderFactory(parentForDialog, "no/torteno/prombe/lsss/resources/databaseUpgrade")
        );
    }

    @Override
    public void copyDefaultDataIntoTables(final DatabaseConnection connection,
            final Predicate<Class<? extends BaseDatabaseObject>> databaseClassFilter) {
        try {
            // A failed read or save is only logged at warning level, so callers see no error.
            final DatabaseXmlContent content = createXmlContent(databaseClassFilter);
            content.save(connection);
        } catch (IOException e) {
            Log.global.log(Level.WARNING, e.getMessage(), e);
        }
    }

    /** Creates the content for database.
     * @param databaseClassFilter the filter
     * @return the database xml content */
    public static DatabaseXmlContent createXmlContent(
            final Predicate<Class<? extends BaseDatabaseObject>> databaseClassFilter
    ) {
        // The filter is passed to DatabaseXmlContent together with every core and 2D class.
        final var content = new DatabaseXmlContent(allDatabaseClasses(), DEFAULT_CONTENT_DIR, databaseClassFilter);
        // Appends a 2DVersion row holding TARGET_VERSION, so saving this content also writes the
        // row that getVersionOf later reads back.
        content.getContent().get(DBParameter.class).add(new DBParameter(VERSION_PARAM_NAME, TARGET_VERSION));
        return content;
    }
}
