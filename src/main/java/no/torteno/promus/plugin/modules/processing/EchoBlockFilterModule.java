/*
 * Holds the minimum echo block width and height, both counted in beams and defaulting to 5, and
 * lists them after the base module's active and comment parameters. Each call to createComputation
 * builds a new EchoBlockFilterComputation that shares these parameter objects.
 */
package no.torteno.promus.plugin.modules.processing;

import static no.torteno.tools.parameter.Unit.COUNT;

import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Name;

public final class EchoBlockFilterModule
extends SimplePingModule {
	public final IntParameter minimumBlockWidth = new IntParameter(
		new Name("MinimumBlockWidth", "Minimum block width"), 5, COUNT,
		"The minimum width of the echo block (number of beams)");
	
	public final IntParameter minimumBlockHeight = new IntParameter(
		new Name("MinimumBlockHeight", "Minimum block height"), 5, COUNT,
		"The minimum height of the echo block (number of beams)");
	
	@Override
	public List<? extends BaseParameter<?>> getParameters() {
		return List.of(active, comment,
			minimumBlockWidth,
			minimumBlockHeight);
	}
	
	@Override
	public SimplePingModuleComputation createComputation(
	ComputationContext context, PingSource pingSource) {
		return new EchoBlockFilterComputation(this, context, pingSource);
	}
}
