package no.torteno.prombe.module.bottom;

import java.util.List;
import java.util.Optional;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.OptionalFloatParameter;
import no.torteno.tools.parameter.Unit;
import no.privenix.lsss.api.util.parameters.ValueConstraints;

/**
 * Bottom detection of PROMBE data: finds the bottom in the reference (or vertical) beams and adds the bottom range
 * of every beam, backstepped, as a bottom ranges datagram.
 */
public final class BottomModule extends SimplePingModule {

	final FloatParameter minLevel = new FloatParameter(new Name("MinLevel", "Minimum level"), -30f, Unit.DB,
			"The bottom is the first sample whose Sv reaches this level");

	/**
	 * Depth limits are optional and empty by default. When set they must be at least 0.
	 */
	final OptionalFloatParameter minDepth = new OptionalFloatParameter(new Name("MinDepth", "Minimum depth"), Optional.empty(),
			Unit.METER, ValueConstraints.gte(0f));

	final OptionalFloatParameter maxDepth = new OptionalFloatParameter(new Name("MaxDepth", "Maximum depth"), Optional.empty(),
			Unit.METER, ValueConstraints.gte(0f));

	/**
	 * Backstep must be at least 0 m and defaults to 0.5 m.
	 */
	final FloatParameter backstep = new FloatParameter(new Name("Backstep"), 0.5f, Unit.METER, ValueConstraints.gte(0f),
			"Distance the bottom ranges are moved up");

	@Override
	public List<? extends BaseParameter<?>> getParameters() {
		// Only parameters in this list, including the inherited active and comment, are returned
		// by getParameters, so a new parameter must be added here.
		return List.of(active, comment, minLevel, minDepth, maxDepth, backstep);
	}

	@Override
	public SimplePingModuleComputation createComputation(ComputationContext context, PingSource source) {
		// Each ping source gets its own computation, which reads this module's parameters.
		return new BottomDetectionComputation(this, context, source);
	}
}
