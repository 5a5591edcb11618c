package no.torteno.lsss.framework.config;

import no.torteno.lsss.LSSS;
import no.torteno.tools.parameter.Name;

/**
 * A configuration unit that only groups the units that LSSS and the plugins add to it.
 */
public final class ConfigurationGroup extends ConfigurationUnit {

	public ConfigurationGroup(LSSS lsss, Name name, String description) {
		super(lsss, name, description);
	}
}
