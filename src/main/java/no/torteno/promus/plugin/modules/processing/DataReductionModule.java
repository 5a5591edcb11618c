/*
 * Declares the user parameters for data reduction and creates a DataReductionComputation that
 * reads them on every ping. getParameters sets which parameters are listed and in what order. The
 * transducer config file is declared required because the computation reads the transducer's
 * offset and orientation from it.
 */
package no.torteno.promus.plugin.modules.processing;

import static no.torteno.tools.parameter.Unit.DIMENSIONLESS;
import static no.torteno.tools.parameter.Unit.METER;
import static no.torteno.tools.parameter.Unit.NONE;

import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.promus.config.PromusTransducerFileConfig;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.ObjectParameter;
import no.privenix.lsss.api.util.parameters.ValueConstraints;

public final class DataReductionModule extends SimplePingModule {
	/**
	 * This sets the starting window for each channel; the depth and horizontal cuts can only
	 * narrow it.
	 */
	public final FloatParameter minRange = new FloatParameter(
		new Name("MinRange", "Minimal range"), 0f, METER,
		"Data with a range less than this value will be discarded");
	
	public final FloatParameter maxRange = new FloatParameter(
		new Name("MaxRange", "Maximal range"), 400f, METER,
		"Data with a range larger than this value will be discarded");
	
	/**
	 * The computation measures horizontal distance along a single y axis in a heading-free frame,
	 * relative to the transducer's own y offset; it is not a radial distance.
	 */
	public final FloatParameter minHorizontal = new FloatParameter(
		new Name("MinHorizontal", "Minimum horizontal distance"), 0f, METER,
		"Data with a horizontal distance from the transducer less than this"
			+ " value will be discarded");
	
	public final FloatParameter maxHorizontal = new FloatParameter(
		new Name("MaxHorizontal", "Maximum horizontal distance"), 1000f,
		METER,
		"Data with a horizontal distance from the transducer larger than this"
			+ " value will be discarded");
	
	/**
	 * By default only the beam centre is tested.
	 */
	public final ObjectParameter<CutPosition> horizontalCut =
		new ObjectParameter<>(
		new Name("HorizontalCut", "Horizontal cut test position"),
		CutPosition.SAMPLE_CENTER, CutPosition.values(),
		"Where to test for the horizontal cut");
	
	/**
	 * This is compared with the transducer depth plus the range times the downward component of
	 * the beam vector.
	 */
	public final FloatParameter minDepth = new FloatParameter(
		new Name("MinDepth", "Minimal depth"), 0f, METER,
		"Data with depth less than this value will be discarded");
	
	public final FloatParameter maxDepth = new FloatParameter(
		new Name("MaxDepth", "Maximal depth"), 1_000f, METER,
		"Data with depth larger than this value will be discarded");
	
	/**
	 * By default all four beam corners are tested, so the kept range keeps every corner inside the
	 * depth limits.
	 */
	public final ObjectParameter<CutPosition> depthCut =
		new ObjectParameter<>(
		new Name("DepthCut", "Depth cut test position"),
		CutPosition.SAMPLE_EXTENT, CutPosition.values(),
		"Where to test for the depth cut");
	
	/**
	 * Multiplies both beam widths before they are halved into corner angles. The allowed range is
	 * 0 to 2, and 0 gives zero-width corners.
	 */
	public final FloatParameter beamWidthScaling = new FloatParameter(
		new Name("BeamWidthScaling",
			"Scaling of the one-way equivalent beam width"), 1f, DIMENSIONLESS,
		ValueConstraints.gteLte(0f, 2f),
		"Scaling of the one-way equivalent beam width for use in horizontal"
			+ " and depth cuts");
	
	/**
	 * The fan number is the beam grid row plus one.
	 */
	public final IntParameter minFan = new IntParameter(
		new Name("MinFan", "Minimal fan number"), 1, NONE,
		"Data in fans with fan number less than this value will be"
			+ " discarded. The deepest reaching fans have low numbers,"
			+ " and the fans closest to the surface have high numbers.");
	
	public final IntParameter maxFan = new IntParameter(
		new Name("MaxFan", "Maximal fan number"), 20, NONE,
		"Data in fans with fan number higher than this value will be"
			+ " discarded. The deepest reaching fans have low numbers,"
			+ " and the fans closest to the surface have high numbers.");
	
	/**
	 * The vertical fan number is the beam grid column plus one.
	 */
	public final IntParameter minVertFan = new IntParameter(
		new Name("MinVertFan", "Minimal vertical fan number"), 1, NONE,
		"Data in vertical fans with fan number less than this value will be"
			+ " discarded. The leftmost fans as seen from the transducer"
			+ " have the lowest fan numbers.");
	
	public final IntParameter maxVertFan = new IntParameter(
		new Name("MaxVertFan", "Maximal vertical fan number"), 25, NONE,
		"Data in vertical fans with fan number higher than this value will be"
			+ " discarded. The rightmost fans as seen from the transducer"
			+ " have the highest fan numbers.");
	
	/**
	 * active and comment come from the base module and are listed first.
	 */
	@Override
	public List<? extends BaseParameter<?>> getParameters() {
		return List.of(active, comment,
			minRange, maxRange, minHorizontal, maxHorizontal, horizontalCut,
			minDepth, maxDepth, depthCut,
			beamWidthScaling, minFan, maxFan, minVertFan, maxVertFan);
	}
	
	@Override
	public List<Name> getRequiredConfigFileServiceNames() {
		return List.of(PromusTransducerFileConfig.name);
	}
	
	@Override
	public SimplePingModuleComputation createComputation(
	ComputationContext context, PingSource source) {
		// Each call builds a new computation that reads this module's live parameter objects.
		return new DataReductionComputation(this, context, source);
	}
}
