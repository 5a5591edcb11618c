/*
 * Registers the SEAT plugin with its help set and adds two computation modules to the top level of
 * the collector. Each module comes with a display name, a module category and a short description.
 */
package no.privenix.seat;

import java.util.EnumSet;

import no.torteno.korona.computation.ModuleCategory;
import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.tools.help.HelpSystemHelpSet;
import no.torteno.tools.parameter.Name;
import no.privenix.seat.grid.CategorizationGriddingModule;
import no.privenix.plugins.seat.modules.incoherence.PingIncoherenceModule;
import no.privenix.plugins.seat.resources.SeatResources;

public final class SeatModulePlugin extends ModulePlugin {

	SeatModulePlugin() {
		super(new Name("SEAT"));
	}

	@Override
	public HelpSystemHelpSet getHelpSet() {
		return SeatResources.helpSet;
	}

	@Override
	public void addModuleInfos(ModuleInfoCollector collector) {
		// The gridding module is flagged as not modifying data, while the incoherence module is
		// flagged as adding a datagram.
		collector.top()
				.add(CategorizationGriddingModule.class, new Name("CategorizationGriddingModule", "Categorization gridding"),
						EnumSet.of(ModuleCategory.NO_MODIFICATION),
						"Integrates categorization in grid cells and saves the results as JSON files")
				.add(PingIncoherenceModule.class, new Name("PingIncoherenceModule", "Ping incoherence"),
						EnumSet.of(ModuleCategory.ADDS_DATAGRAM),
						"Computes the incoherence of data by comparing the square difference between consecutive pings");
	}
}
