package no.torteno.lsss.framework.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

import no.torteno.lsss.LSSS;
import no.torteno.lsss.plugins.FeaturePlugin;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.Configurable;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.ParameterCollection;
import no.torteno.tools.parameter.ParameterContainer;
import no.torteno.tools.parameter.gui.ConfigurableGUI;

import org.jspecify.annotations.Nullable;

/**
 * A unit of the LSSS configuration: it holds its parameters and sub units, and is saved to and loaded from
 * XML with the configuration it belongs to (the application settings or the survey).
 */
public abstract class ConfigurationUnit extends Configurable implements ParameterContainer {

	private final LSSS lsss;
	private final @Nullable FeaturePlugin plugin;
	private final String description;
	private final List<ConfigurationUnit> subUnits = new CopyOnWriteArrayList<>();

	/** A unit of a plugin. */
	protected ConfigurationUnit(FeaturePlugin plugin, Name name, String description) {
		super(name);
		this.lsss = plugin.getLSSS();
		this.plugin = plugin;
		this.description = description;
	}

	/** A unit of LSSS itself. */
	protected ConfigurationUnit(LSSS lsss, Name name, String description) {
		super(name);
		this.lsss = lsss;
		this.plugin = null;
		this.description = description;
	}

	public LSSS getLSSS() {
		return lsss;
	}

	/** The plugin that the unit belongs to; null for units of LSSS itself. */
	public @Nullable FeaturePlugin getPlugin() {
		return plugin;
	}

	public ConfigurationManager getConfigurationManager() {
		return lsss.getConfigurationManager();
	}

	public String getDescription() {
		return description;
	}

	@Override
	public List<? extends BaseParameter<?>> getParameters() {
		return List.of();
	}

	public void addSubConfigurationUnit(ConfigurationUnit unit) {
		subUnits.add(unit);
	}

	public List<ConfigurationUnit> getSubConfigurationUnits() {
		return List.copyOf(subUnits);
	}

	@Override
	public Collection<? extends Configurable> getSubConfigurables() {
		List<Configurable> result = new ArrayList<>();
		result.add(new ParameterCollection(getParameters()));
		result.addAll(subUnits);
		return result;
	}

	/** The least privileged profile that may edit {@code parameter}. */
	protected UserProfile getMinimumUserProfileForEditing(BaseParameter<?> parameter) {
		return UserProfile.INTERPRETER;
	}

	/** Whether the current user profile may edit {@code parameter}. */
	public boolean isEditable(BaseParameter<?> parameter) {
		return getConfigurationManager().getUserProfile().includes(getMinimumUserProfileForEditing(parameter));
	}

	/** Called once all plugins have added their units; sets up this unit and its sub units. */
	public void setup() {
		subUnits.forEach(ConfigurationUnit::setup);
	}

	/** Checks the edited values before they are applied; false keeps the dialog open. */
	public boolean prepareApply() {
		return subUnits.stream().allMatch(ConfigurationUnit::prepareApply);
	}

	/** Applies the values after a dialog or a load; units that load data do it here. */
	public void apply() {
		subUnits.forEach(ConfigurationUnit::apply);
	}

	/** The editor of the unit's own parameters, those that the current user profile may edit. */
	public JComponent createEditor() {
		return new ConfigurableGUI()
				.createComponent(new ParameterCollection(getParameters().stream().filter(this::isEditable).toList()));
	}

	@Override
	public String toString() {
		return getDisplayName();
	}
}
