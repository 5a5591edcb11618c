/*
 * Describes the PROMUS plugin's database content to the upgradable-database framework: its
 * fourteen entity classes, how the installed schema version is read, and how default rows are
 * seeded. The installed version is the value of the PromusVersion parameter row, or "0" when no
 * such row exists. The upgrade engine compares that value with target version "3", using upgraders
 * built from a resource path in the plugin. Default content is read from XML under the
 * installation's plugin folder and gets a version row set to the target, so freshly seeded tables
 * read as current.
 */
package no.torteno.promus.lsss.engine.database.tables;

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
import no.torteno.promus.lsss.engine.database.tables.hibernate.BoxRefType3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Preprocess3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterData3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterObject3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterType3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolCategory3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolCategorySystem3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolData3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolDetect3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolGrow3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolMorphology3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolObjectType3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolPosition3D;
import no.torteno.tools.UnionList;
import no.torteno.tools.database.DatabaseConnection;
import no.torteno.tools.database.content.DatabaseXmlContent;
import no.torteno.tools.database.hibernate.BaseDatabaseObject;
import no.torteno.tools.database.upgrade.DatabaseUpgraderFactory;
import no.torteno.tools.database.upgrade.UpgradableDatabaseContent;
import no.torteno.tools.logging.Log;
import no.torteno.tools.upgrade.UpgradeEngine;

import org.jspecify.annotations.Nullable;

public final class PromusDatabase extends UpgradableDatabaseContent {

    /**
     * Name of the DBParameter row that holds the installed PROMUS schema version.
     */
    public static final String VERSION_PARAMETER_NAME = "PromusVersion";

    /**
     * Version the upgrade engine brings the database to; the same value is written into default
     * content.
     */
    public static final String TARGET_VERSION = "3";

    /**
     * Folder under the LSSS installation directory that holds the default XML content.
     */
    public static final Path DEFAULT_CONTENT_PATH = LSSS.getInstallationDir().resolve("plugins").resolve("promus").resolve("data").resolve("database").resolve("default").resolve("content");
    /**
     * PROMUS-only entity classes; getAllDatabaseClasses places them after the core LSSS classes.
     */
    public static final List<Class<? extends BaseDatabaseObject>> DATABASE_CLASSES = List.of(
            ScatterType3D.class,
            SchoolCategorySystem3D.class,
            SchoolObjectType3D.class,
            BoxRefType3D.class,
            ScatterObject3D.class,
            Scatter3D.class,
            ScatterData3D.class,
            SchoolCategory3D.class,
            SchoolGrow3D.class,
            Preprocess3D.class,
            SchoolDetect3D.class,
            SchoolMorphology3D.class,
            SchoolData3D.class,
            SchoolPosition3D.class);

    /**
     * Registers this content with the base class under the name PROMUS.
     */
    public PromusDatabase() {
        super("PROMUS");
    }

    @Override
    public List<Class<? extends BaseDatabaseObject>> getDatabaseClasses() {
        return DATABASE_CLASSES;
    }

    /**
     * Core LSSS classes followed by the PROMUS ones, combined into one list.
     */
    public static List<Class<? extends BaseDatabaseObject>> getAllDatabaseClasses() {
        return new UnionList<>(LsssDatabaseContent.DATABASE_CLASSES, DATABASE_CLASSES);
    }

    @Override
    public String getVersionOf(DatabaseConnection connection) {
        // Looks up parameter rows by name; with no match the version is "0", otherwise the first
        // row's value is used.
        List<DBParameter> parameters = connection.executeFetchQuery(LsssQuery.fetch(DBParameter.class, DatabaseData.PAR_NAME, PromusDatabase.VERSION_PARAMETER_NAME));
        return parameters.isEmpty() ? "0" : parameters.getFirst().getParValue();
    }

    @Override
    public String getTargetVersion() {
        return TARGET_VERSION;
    }

    @Override
    public UpgradeEngine<DatabaseConnection> getUpgradeEngine(@Nullable Component parent) {
        // getVersionOf is passed in as the reader of the installed version, which the engine
        // compares with getTargetVersion.
        return new UpgradeEngine<>("PROMUS database",
                getTargetVersion(),
                this::getVersionOf,
                new DatabaseUpgraderFactory(parent, "no/torteno/promus/lsss/resources/databaseUpgrade")
        );
    }

    @Override
    public void copyDefaultDataIntoTables(DatabaseConnection connection, Predicate<Class<? extends BaseDatabaseObject>> excluded) {
        // If building or saving the default content throws IOException, the failure is only logged
        // as a warning and the caller sees no error.
        try {
            DatabaseXmlContent defaultContent = createDefaultContent(excluded);
            defaultContent.save(connection);
        } catch (IOException ex) {
            Log.global.log(Level.WARNING, ex.getMessage(), ex);
        }
    }

    public static DatabaseXmlContent createDefaultContent(Predicate<Class<? extends BaseDatabaseObject>> excluded) {
        // Loads default rows for both core and PROMUS classes, skipping classes that excluded
        // matches.
        DatabaseXmlContent defaultContent = new DatabaseXmlContent(getAllDatabaseClasses(), DEFAULT_CONTENT_PATH, excluded);
        // Adds the version row so that a seeded database reports the target version.
        defaultContent.getContent().get(DBParameter.class).add(new DBParameter(VERSION_PARAMETER_NAME, TARGET_VERSION));
        return defaultContent;
    }

}
