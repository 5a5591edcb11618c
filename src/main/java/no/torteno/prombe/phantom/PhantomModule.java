/*
 * Defines the user parameters for the phantom computation and creates a PhantomComputation for a
 * given ping source. The computation reads these parameters when it builds its channels, and reads
 * the beam count and mean and max flags again for each ping.
 */
package no.torteno.prombe.phantom;

import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ConcurrentPingModule;
import no.torteno.korona.computation.ConcurrentPingModuleComputation;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;
import no.privenix.lsss.api.util.parameters.ValueConstraints;

public final class PhantomModule extends ConcurrentPingModule {
	
	/**
	 * Must be positive; with one beam it is unused, since the single phantom sits at y=0.
	 */
	public final FloatParameter phantomRadius = new FloatParameter(new Name("PhantomRadius", "Phantom radius"),
		2f,
		Unit.METER,
		ValueConstraints.gt(0f),
		"Phantom beams are created equidistantly within plus/minus this distance from the transducer");
	
	/**
	 * At least one; sets how many BeamPhantoms, and their channels, are created.
	 */
	public final IntParameter numBeams = new IntParameter(new Name("NumBeams", "Number of phantom beams"),
		1,
		Unit.COUNT,
		ValueConstraints.gte(1),
		"The number of phantom beams");
	
	/**
	 * Output sample spacing in metres, shared by all phantoms; it must be positive because ranges
	 * are divided by it.
	 */
	public final FloatParameter sampleDistance = new FloatParameter(new Name("SampleDistance", "Sample distance"),
		0.1f,
		Unit.METER,
		ValueConstraints.gt(0f),
		"Distance between phantom samples");
	
	/**
	 * Mean and max each add one channel after the phantom beams, with the mean first.
	 */
	public final BooleanParameter includeMean = new BooleanParameter(new Name("IncludeMean", "Include mean"), false,
		"Include mean over all beams as own channel");
	
	public final BooleanParameter includeMax = new BooleanParameter(new Name("IncludeMax", "Include maximum"), false,
		"Include maximum over all beams as own channel");
	
	@Override
	public List<? extends BaseParameter<?>> getParameters() {
		// active and comment are inherited from the base module.
		return List.of(active, comment, phantomRadius, numBeams, sampleDistance, includeMean, includeMax);
	}
	
	@Override
	public ConcurrentPingModuleComputation createComputation(final ComputationContext computationContext, final PingSource pingSource) {
		return new PhantomComputation(this, computationContext, pingSource);
	}
	
}
