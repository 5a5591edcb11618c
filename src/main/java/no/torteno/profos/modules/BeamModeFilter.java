/*
 * Defines the ping module that keeps pings of one beam mode and drops the rest. Its one extra
 * parameter selects omni or vertical and defaults to vertical. Each computation it creates keeps a
 * reference to this module and reads the parameter from it.
 */
package no.torteno.profos.modules;

import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.GeneralPingModule;
import no.torteno.korona.computation.GeneralPingModuleComputation;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.profos.data.BeamMode;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.ObjectParameter;

public final class BeamModeFilter extends GeneralPingModule {

	/**
	 * BeamModeFilterComputation calls getValue on this parameter for every ping it tests.
	 */
	public final ObjectParameter<BeamMode> typeToKeep = new ObjectParameter<>(new Name("TypeToKeep", "Type to keep"), BeamMode.VERTICAL, BeamMode.values());

	@Override
	public List<? extends BaseParameter<?>> getParameters() {
		return List.of(active, comment, typeToKeep);
	}

	@Override
	public GeneralPingModuleComputation createComputation(ComputationContext context, PingSource source) {
		return new BeamModeFilterComputation(this, context, source);
	}
}
