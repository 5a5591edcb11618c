/*
 * Describes the 2D tables as an upgradable unit. It names the five entity classes and reads the
 * schema version from a DBParameter row. It also builds an UpgradeEngine aimed at the target
 * version and seeds tables from XML content on disk. Default content always gains a version row,
 * so a database filled from it, with DBParameter included, reports the target version through
 * getVersionOf.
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
import no.torteno.tools.database.queries.FetchQuery;
import no.torteno.tools.database.upgrade.DatabaseUpgraderFactory;
import no.torteno.tools.database.upgrade.UpgradableDatabaseContent;
import no.torteno.tools.logging.Log;
import no.torteno.tools.upgrade.UpgradeEngine;

import org.jspecify.annotations.Nullable;

public final class ScatterDatabaseContent extends UpgradableDatabaseContent {

    /**
     * Name of the DBParameter row that holds the 2D version. getVersionOf and createDefaultContent
     * must use the same key.
     */
    private final static String VERSION_PARAMETER = "2DVersion";
    /**
     * Handed to the upgrade engine as its target and written as the version value into default
     * content.
     */
    private static final String TARGET_VERSION = "1";

    /**
     * Default database information data directory for 2D
     */
    public static final Path DEFAULT_CONTENT_DIR = LSSS.getInstallationDir().resolve("plugins").resolve("prombe").resolve("data").resolve("database").resolve("default").resolve("content");

    /**
     * Basic classes for 2D database
     */
    public static final List<Class<? extends BaseDatabaseObject>> TWO_D_CLASSES = List.of(ScatterType2D.class, Type2D.class, ScatterObject2D.class, Scatter2D.class, ScatterData2D.class);
    
    /**
     * Constructor
     */
    public ScatterDatabaseContent() {
        super("2D");
    }
    
    @Override
    public List<Class<? extends BaseDatabaseObject>> getDatabaseClasses() {
        return TWO_D_CLASSES;
    }

    /**
     * 
     * @return All classes needed for a complete 2D database
     */
    public static List<Class<? extends BaseDatabaseObject>> getAllDatabaseClasses() {
        // Builds a fresh union on each call, with the base LSSS classes followed by TWO_D_CLASSES.
        return new UnionList<>(LsssDatabaseContent.DATABASE_CLASSES, TWO_D_CLASSES);
    }
    
    @Override
    public String getVersionOf(DatabaseConnection connection) {
        List<DBParameter> parameters = connection.executeFetchQuery(new FetchQuery<>(DBParameter.class,
                DatabaseData.PAR_NAME, VERSION_PARAMETER));
        // A database without the version row reports "0". When several rows match, only the first
        // is used.
        return parameters.isEmpty() ? "0" : parameters.getFirst().getParValue();
    }

    @Override
    public String getTargetVersion() {
        return TARGET_VERSION;
    }

    @Override
    public UpgradeEngine<DatabaseConnection> getUpgradeEngine(@Nullable Component parent) {
        // getVersionOf is passed as a method reference so the engine can read the current version
        // from whichever connection it is given. The factory receives the parent component and the
        // resource path of the upgrade scripts.
        return new UpgradeEngine<>("2D database",
                getTargetVersion(),
                this::getVersionOf,
                new DatabaseUpgraderFactory(parent, "no/torteno/prombe/lsss/resources/databaseUpgrade"));
    }

    @Override
    public void copyDefaultDataIntoTables(DatabaseConnection connection, Predicate<Class<? extends BaseDatabaseObject>> filter) {
        try {
            // Content is built and saved in one step, and the filter is passed through to save
            // unchanged.
            createDefaultContent().save(connection, filter);
        } catch (IOException ex) {
            // An IOException is logged as a warning and swallowed, so callers get no signal that
            // the default data was not copied.
            Log.global.log(Level.WARNING, ex.getMessage(), ex);
        }
    }

    /**
     * Creates default xml-content for 2D database and adds versioning.
     * 
     * @return xml-content for all 2D database classes
     */
    public static DatabaseXmlContent createDefaultContent() {
        // Content spans the base LSSS classes as well as the 2D ones and is rooted at
        // DEFAULT_CONTENT_DIR.
        DatabaseXmlContent content = new DatabaseXmlContent(getAllDatabaseClasses(), DEFAULT_CONTENT_DIR);
        //Versioning
        content.getContent().get(DBParameter.class).add(new DBParameter(VERSION_PARAMETER, TARGET_VERSION));
        return content;
    }
}
