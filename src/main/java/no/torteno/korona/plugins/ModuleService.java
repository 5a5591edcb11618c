package no.torteno.korona.plugins;

import no.torteno.tools.parameter.Name;

/**
 * The service through which {@link java.util.ServiceLoader} finds a module plugin.
 */
public abstract class ModuleService {

	private final Name name;

	protected ModuleService(Name name) {
		this.name = name;
	}

	public Name getName() {
		return name;
	}

	/** Whether the plugin may be used here (its licence). */
	public abstract boolean canBeUsed();

	public abstract ModulePlugin createPlugin();
}
