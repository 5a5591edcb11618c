package no.torteno.lsss.modules.interpretation;

import javax.swing.JComponent;

import no.torteno.lsss.plugins.FeaturePlugin;

import org.jspecify.annotations.Nullable;

/**
 * Work that a plugin does when the interpretation module stores or deletes the interpretation of the pings
 * shown.
 */
public abstract class StoreTask {

	private final FeaturePlugin plugin;
	private final String name;
	private final String description;

	protected StoreTask(FeaturePlugin plugin, String name, String description) {
		this.plugin = plugin;
		this.name = name;
		this.description = description;
	}

	public FeaturePlugin getPlugin() {
		return plugin;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/** A component shown beside the store button, or null. */
	public abstract @Nullable JComponent getStoreComponent();

	/** A component shown beside the delete button, or null. */
	public abstract @Nullable JComponent getDeleteComponent();

	/** Stores; false if storing failed or was cancelled. */
	public abstract boolean store();

	public abstract void delete();
}
