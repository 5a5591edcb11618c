/*
 * Registers the two PROFOS processing modules with the host's module info collector, giving each
 * its class, name, categories and description. It also supplies the help set and the subdirectory
 * name for saved module setups. ProfosModuleService creates this plugin once its licence feature
 * check passes.
 */
package no.torteno.profos;

import java.util.Set;

import no.torteno.korona.computation.ModuleCategory;
import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.profos.modules.BeamModeFilter;
import no.torteno.profos.modules.PencilModule;
import no.torteno.profos.resources.HelpSets;
import no.torteno.tools.help.HelpSystemHelpSet;
import no.torteno.tools.parameter.Name;

final class ProfosModulePlugin extends ModulePlugin {

	ProfosModulePlugin() {
		super(new Name("PROFOS"));
	}

	@Override
	public HelpSystemHelpSet getHelpSet() {
		return HelpSets.helpSet;
	}

	@Override
	public void addModuleInfos(ModuleInfoCollector mic) {
		// The beam mode filter declares only MODIFIES_DATA, while the pencil converter also
		// declares MODIFIES_CHANNELS because its computation replaces the channel list with one
		// channel per converted beam.
		mic.top()
				.add(BeamModeFilter.class, new Name("BeamModeFilterModule", "Beam mode filter"), Set.of(ModuleCategory.MODIFIES_DATA), "Filters omni or vertical pings for data with RAW1 datagrams")
				.add(PencilModule.class, new Name("PencilModule", "Pencil converter"), Set.of(ModuleCategory.MODIFIES_CHANNELS, ModuleCategory.MODIFIES_DATA), "Converts beams in RAW2 datagrams to \"ordinary\" echosounder data");
	}

	@Override
	public String getModuleConfigurationSubDirName() {
		return "ProfosModuleSetup";
	}
}
