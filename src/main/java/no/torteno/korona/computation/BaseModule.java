package no.torteno.korona.computation;

import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.config.ConfigFileSettings;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.ParameterContainer;
import no.torteno.tools.parameter.StringParameter;

import org.jspecify.annotations.Nullable;

/**
 * A processing module of a module setup: its parameters (at least whether it is active, and a comment),
 * and the computation it creates to process the pings of each input.
 */
public abstract class BaseModule implements ParameterContainer {
	public final BooleanParameter active = new BooleanParameter(new Name("Active"), true, "Whether the module processes the data");
	public final StringParameter comment = new StringParameter(new Name("Comment"), "", "A note on the module's use");

	private Name name = new Name(getClass().getSimpleName());
	private @Nullable ConfigFileSettings configFileSettings;

	@Override
	public List<? extends BaseParameter<?>> getParameters() {
		return List.of(active, comment);
	}

	/**
	 * The computation that processes the pings of the source; null if the module has nothing to compute
	 * in this context.
	 */
	public abstract @Nullable GeneralPingModuleComputation createComputation(ComputationContext context, PingSource source);

	/** The config file services whose files the module needs. */
	public List<Name> getRequiredConfigFileServiceNames() {
		return List.of();
	}

	/** The file of a config file service that the module needs, as the module setup's config file settings give it. */
	public Path getRequiredConfigFile(Name serviceName) {
		Path file = configFileSettings != null ? configFileSettings.getFile(serviceName) : null;
		if (file == null) {
			throw new ModuleConfigurationException(this, "No " + serviceName.displayName() + " file");
		}
		return file;
	}

	/** The name the module is registered under. */
	public Name getName() {
		return name;
	}

	public String getDisplayName() {
		return name.displayName();
	}

	@Override
	public String toString() {
		return getDisplayName();
	}

	void setName(Name name) {
		this.name = name;
	}

	void setConfigFileSettings(ConfigFileSettings configFileSettings) {
		this.configFileSettings = configFileSettings;
	}
}
