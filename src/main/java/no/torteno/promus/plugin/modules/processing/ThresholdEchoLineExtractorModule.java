/*
 * Holds the threshold, in dB with a default of -70, and the minimum line length in samples for the
 * threshold-based echo line extractor. createComputation builds a
 * ThresholdEchoLineExtractorComputation that reads both values for every sample it tests.
 */
package no.torteno.promus.plugin.modules.processing;

import static no.torteno.tools.parameter.Unit.COUNT;
import static no.torteno.tools.parameter.Unit.DB;

import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Name;

public final class ThresholdEchoLineExtractorModule
extends SimplePingModule {
	/**
	 * Compared with each sample's log Sv; a sample equal to the threshold belongs to a line.
	 */
	public final FloatParameter threshold = new FloatParameter(
		new Name("Threshold", "Threshold"), -70f, DB,
		"The threshold level");
	
	/**
	 * Runs shorter than this many samples are discarded.
	 */
	public final IntParameter minLineLength = new IntParameter(
		new Name("MinLineLength", "Min line length"), 20, COUNT,
		"Line length in samples");
	
	@Override
	public List<? extends BaseParameter<?>> getParameters() {
		return List.of(active, comment,
			threshold,
			minLineLength);
	}
	
	@Override
	public SimplePingModuleComputation createComputation(
	ComputationContext context, PingSource pingSource) {
		return new ThresholdEchoLineExtractorComputation(this, context,
			pingSource);
	}
}
