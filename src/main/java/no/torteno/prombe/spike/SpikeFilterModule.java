/*
 * Declares the spike filter's parameters, works on log Sv values, and creates a
 * SpikeFilterComputation for a given ping source.
 */
package no.torteno.prombe.spike;

import java.util.List;

import no.torteno.korona.computation.BaseMatrixModule;
import no.torteno.korona.computation.BaseMatrixModuleComputation;
import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.tools.UnionList;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;
import no.privenix.lsss.api.util.parameters.ValueConstraints;

public final class SpikeFilterModule extends BaseMatrixModule {
	
	public SpikeFilterModule() {
		super(MODULE_VERSION, BaseMatrixModule.ValueType.LOG_SV, false);
	}
	
	@Override
	public List<? extends BaseParameter<?>> getParameters() {
		// Base module parameters come first, followed by this module's own.
		return new UnionList<BaseParameter<?>>(super.getParameters(), List.of(
				spikeThreshold,
				totalDelta,
				windowMedianSearchHeight,
				windowMedianSearchWidth,
				debug
			));
	}
	
	@Override
	public BaseMatrixModuleComputation createComputation(final ComputationContext computationContext, final PingSource pingSource) {
		return new SpikeFilterComputation(this, computationContext, pingSource);
	}
	
	
	/**
	 * Passed to the base constructor as this module's version.
	 */
	static final int MODULE_VERSION = 1;

	/**
	 * Samples below this level are left alone without computing a median, which saves the window
	 * work for weak values.
	 */
	public final FloatParameter spikeThreshold = new FloatParameter(new Name("SpikeThreshold", "Spike threshold"),
			-120f,
			Unit.DB,
			"The sample to be removed must have a value higher than this value");

	/**
	 * Example: a median of −80 dB with a delta of 15 flags any sample above −65 dB.
	 */
	public final FloatParameter totalDelta = new FloatParameter(new Name("TotalDelta", "Total delta"),
			15f,
			Unit.DB,
			ValueConstraints.gte(0f),
			"Spike candidate if center value > median + TotalDelta");

	/**
	 * Half-height: the window spans 2·height+1 samples, 21 at the default 10, and this many
	 * samples at each end are never filtered.
	 */
	public final IntParameter windowMedianSearchHeight = new IntParameter(new Name("WindowMedianSearchHeight", "Window median search height"),
			10,
			Unit.COUNT,
			ValueConstraints.gte(0),
			"Height in samples (range along beam) of window median search");

	/**
	 * Half-width in neighbouring columns; 0 keeps only the centre column, and the window is
	 * clamped at the edges.
	 */
	public final IntParameter windowMedianSearchWidth = new IntParameter(new Name("WindowMedianSearchWidth", "Window median search width"),
			0,
			Unit.COUNT,
			ValueConstraints.gte(0),
			"Width of window median search");

	/**
	 * Writing 0 instead of the median makes detected spikes visible.
	 */
	public final BooleanParameter debug = new BooleanParameter(new Name("Debug"), false,
			"Sets value to 0 where spikes are detected");
}
