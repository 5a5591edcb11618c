/*
 * Defines the pencil converter's parameters and creates a PencilComputation for each source. Three
 * type flags decide which transmit pings become channels: pencil/inspection is on by default, and
 * horizontal and vertical are off. The Angles flag turns split-beam angle computation on or off.
 * The two sensitivities, which must be above 0, replace zero values from the PCO0 beam performance
 * data. PencilComputation reads these package-private fields directly.
 */
package no.torteno.profos.modules;

import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ConcurrentPingModule;
import no.torteno.korona.computation.ConcurrentPingModuleComputation;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;
import no.privenix.lsss.api.util.parameters.ValueConstraints;

public final class PencilModule extends ConcurrentPingModule {

	final BooleanParameter computeAngles = new BooleanParameter(new Name("Angles"), true, "Compute split beam angles");
	/**
	 * Like the type flags, the sensitivities are read only in PencilComputation's constructor, so
	 * a change takes effect only in a new computation.
	 */
	final FloatParameter angleSensitivityAlongship = new FloatParameter(new Name("AngleSensitivityAlongship", "Angle sensitivity alongship"), 20f, Unit.NONE, ValueConstraints.gt(0f), "Used if AngleSensitivityAlongship in the PCO0 datagram is 0");
	final FloatParameter angleSensitivityAthwartship = new FloatParameter(new Name("AngleSensitivityAthwartship", "Angle sensitivity athwartship"), 20f, Unit.NONE, ValueConstraints.gt(0f), "Used if AngleSensitivityAthwartship in the PCO0 datagram is 0");

	final BooleanParameter pencilEnabled = new BooleanParameter(new Name("Pencil"), true, "Converts pencil/inspection beams");
	final BooleanParameter horizontalEnabled = new BooleanParameter(new Name("Horizontal"), false, "Converts horizontal beams");
	final BooleanParameter verticalEnabled = new BooleanParameter(new Name("Vertical"), false, "Converts vertical beams");

	@Override
	public List<? extends BaseParameter<?>> getParameters() {
		return List.of(
				active, comment,
				computeAngles,
				angleSensitivityAlongship,
				angleSensitivityAthwartship,
				pencilEnabled,
				horizontalEnabled,
				verticalEnabled
		);
	}

	@Override
	public ConcurrentPingModuleComputation createComputation(ComputationContext context, PingSource source) {
		return new PencilComputation(this, context, source);
	}
}
