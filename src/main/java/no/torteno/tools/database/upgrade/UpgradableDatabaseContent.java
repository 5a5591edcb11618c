package no.torteno.tools.database.upgrade;

import java.awt.Component;

import no.torteno.tools.database.DatabaseConnection;
import no.torteno.tools.database.DatabaseContent;
import no.torteno.tools.upgrade.UpgradeEngine;

import org.jspecify.annotations.Nullable;

/**
 * Database content whose stored version is kept in the database, and upgraded step by step to the version that
 * the code expects.
 */
public abstract class UpgradableDatabaseContent extends DatabaseContent {

	/**
	 * @param name the name of the content
	 */
	protected UpgradableDatabaseContent(String name) {
		super(name);
	}

	/**
	 * @param connection the database
	 * @return the version stored, "0" if none
	 */
	public abstract String getVersionOf(DatabaseConnection connection);

	/** @return the version that the code expects */
	public abstract String getTargetVersion();

	/**
	 * @param parentForDialog the parent of the dialogs during the upgrade, or null for none
	 * @return the engine that upgrades the stored content to the target version
	 */
	public abstract UpgradeEngine<DatabaseConnection> getUpgradeEngine(@Nullable Component parentForDialog);
}
