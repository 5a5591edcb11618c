/*
 * Defines the SEAT plugin, which supplies the help set and adds two modules to the collector's top
 * level: a categorization gridding module and a ping incoherence module. Each module is added with
 * an id and display name, a category set and a description.
 */
package no.privenix.seat;

import java.util.Set;

import no.torteno.korona.computation.ModuleCategory;
import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.tools.help.HelpSystemHelpSet;
import no.torteno.tools.parameter.Name;
import no.privenix.seat.grid.GriddingModule;
import no.privenix.seat.korona.help.HelpResources;
import no.privenix.seat.korona.noise.NoiseModule;

public final class SeatPlugin extends ModulePlugin {
	/**
	 * Package-private on a final class, so code outside this package gets the plugin through
	 * SeatModuleService.createPlugin, which checks the SEAT license first.
	 */
	SeatPlugin() {
		super(new Name("SEAT"));
	}

	@Override
	public HelpSystemHelpSet getHelpSet() {
		return HelpResources.helpSet;
	}

	@Override
	public void addModuleInfos(final ModuleInfoCollector moduleInfoCollector) {
		moduleInfoCollector.top()
				.add(GriddingModule.class, new Name("CategorizationGriddingModule", "Categorization gridding"),
						Set.of(ModuleCategory.NO_MODIFICATION),
						"Integrates categorization in grid cells and saves the results as JSON files")
				.add(NoiseModule.class, new Name("PingIncoherenceModule", "Ping incoherence"),
						Set.of(ModuleCategory.ADDS_DATAGRAM),
						"Computes the incoherence of data by comparing the square difference between consecutive pings");
	}
}
