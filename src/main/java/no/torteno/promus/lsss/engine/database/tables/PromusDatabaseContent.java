/*
 * Describes the PROMUS database to the shared upgrade machinery: which persisted classes belong to
 * it, how to read its stored version, which version it should reach, and how to seed default rows.
 * The stored version lives in a DBParameter row named by VERSION_PARAMETER_NAME, and getVersionOf
 * reads it. getUpgradeEngine hands that reader and TARGET_VERSION to an UpgradeEngine.
 * createDefaultContent adds TARGET_VERSION to the default rows, so seeding that includes
 * DBParameter writes the target version.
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
import no.torteno.tools.database.queries.FetchQuery;
import no.torteno.tools.database.upgrade.DatabaseUpgraderFactory;
import no.torteno.tools.database.upgrade.UpgradableDatabaseContent;
import no.torteno.tools.logging.Log;
import no.torteno.tools.upgrade.UpgradeEngine;

import org.jspecify.annotations.Nullable;

/**
 * A {@link UpgradableDatabaseContent} for the Promus database.
 *
 */
public final class PromusDatabaseContent extends UpgradableDatabaseContent {

    /**
     * Parameter name for the version.
     */
    public static final String VERSION_PARAMETER_NAME = "PromusVersion";

    /**
     * Handed to the UpgradeEngine as its target version, and also written as the PromusVersion
     * parameter value in createDefaultContent.
     */
    public static final String TARGET_VERSION = "3";
    
    /**
     * Path to XML files which represent the default factory table.
     */
    public static final Path DEFAULT_CONTENT_PATH
            = LSSS.getInstallationDir()
                    .resolve("plugins")
                    .resolve("promus")
                    .resolve("data")
                    .resolve("database")
                    .resolve("default")
                    .resolve("content");

    /**
     * List.of yields an immutable list that rejects null elements. getDatabaseClasses returns it
     * directly, so callers cannot add or remove classes through that result.
     */
    public static final List<Class<? extends BaseDatabaseObject>> PROMUS_DATABASE_CLASSES = List.of(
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
            SchoolPosition3D.class
    );

    /**
     * Creates the database content for the PROMUS database.
     */
    public PromusDatabaseContent() {
        super("PROMUS");
    }

    @Override
    public List<Class<? extends BaseDatabaseObject>> getDatabaseClasses() {
        return PROMUS_DATABASE_CLASSES; // NOPMD ReturnEmptyCollectionRatherThanNull
    }

    /**
     * Get PROMUS and LSSS database classes.
     * 
     * @return database classes
     */
    public static List<Class<? extends BaseDatabaseObject>> getAllDatabaseClasses() {
        // A new UnionList is built on each call, with the LSSS classes passed first and the PROMUS
        // classes second.
        return new UnionList<>(LsssDatabaseContent.DATABASE_CLASSES, PROMUS_DATABASE_CLASSES);
    }
    
    @Override
    public String getVersionOf(final DatabaseConnection source) {
        // Fetches the DBParameter rows whose DatabaseData.PAR_NAME column equals PromusVersion.
        final List<DBParameter> queryResult = source.executeFetchQuery(new FetchQuery(DBParameter.class, DatabaseData.PAR_NAME, VERSION_PARAMETER_NAME));
        // A database with no such row is reported as version "0". With several rows, the first one
        // returned wins.
        return queryResult.isEmpty() ? "0" : queryResult.getFirst().getParValue();
    }

    @Override
    public String getTargetVersion() {
        return TARGET_VERSION;
    }

    @Override
    public UpgradeEngine<DatabaseConnection> getUpgradeEngine(@Nullable final Component parentComponent) {
        // this::getVersionOf lets the engine read the version from whichever connection it is
        // given. parentComponent, which may be null, goes to the upgrader factory together with
        // the databaseUpgrade resource path.
        return new UpgradeEngine<>("PROMUS database",
                getTargetVersion(),
                this::getVersionOf,
                new DatabaseUpgraderFactory(parentComponent, "no/torteno/promus/lsss/resources/databaseUpgrade"));
    }
    
    @Override
    public void copyDefaultDataIntoTables(final DatabaseConnection databaseConnection,
            final Predicate<Class<? extends BaseDatabaseObject>> clsFilter) {
        try {
            // The default rows are rebuilt from the XML files on every call, and clsFilter is
            // passed on to save.
            createDefaultContent().save(databaseConnection, clsFilter);
        } catch (IOException e) {
            // An IOException is logged at WARNING and not rethrown, so the caller returns normally
            // with no sign of failure.
            Log.global.log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * Create a new {@link DatabaseXmlContent} with default entry for PROMUS
     * database.
     *
     * @return the default content
     */
    public static DatabaseXmlContent createDefaultContent() {
        // Covers both LSSS and PROMUS classes, read from DEFAULT_CONTENT_PATH. The version row is
        // then added through a raw List cast. That step needs getContent() to already hold a list
        // that accepts additions under DBParameter.class.
        DatabaseXmlContent databaseXmlContent = new DatabaseXmlContent(
                getAllDatabaseClasses(),
                DEFAULT_CONTENT_PATH);
        // set PROMUS version parameter
        ((List) databaseXmlContent.getContent().get(DBParameter.class)).add(new DBParameter(VERSION_PARAMETER_NAME, TARGET_VERSION));
        return databaseXmlContent;
    }
}
