/*
 * Holds the tunable parameters for seabed detection and creates the computation that applies them
 * to each ping. Each field is a named, unit-tagged parameter; getParameters exposes them together
 * with the inherited active and comment flags.
 */
package no.torteno.promus.bottomdetect;

import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;
import no.privenix.lsss.api.util.parameters.ValueConstraints;

/**
 * Bottom detection module. Uses power data to find bottom and sets depth in
 * per-channel depth datagrams.
 */
public final class BottomDetectionModule extends SimplePingModule {

	/**
	 * Sets the size of the estimator's peak search segments through the expected pulse width at
	 * this depth.
	 */
	final public FloatParameter initialDepthGuess = new FloatParameter(new Name("InitialDepthGuess", "Initial depth guess"), 160,
																	   Unit.METER, "Initial guess for depth calculation");

	/**
	 * Applies the interquartile depth-outlier rule before any plane fit.
	 */
	final public BooleanParameter removeDepthOutliers = new BooleanParameter(new Name("RemoveDepthOutliers", "Remove depth outliers"), true,
																			 "Remove depth outliers");

	/**
	 * Off by default; without it no plane is fitted and depths come from the beam's own estimate
	 * or from interpolation.
	 */
	final public BooleanParameter iterativeFit = new BooleanParameter(new Name("IterativeFit", "Iterative fit"), false,
																	  "Do iterative plane fitting");

	/**
	 * Used only when no plane was fitted and the channel has no estimate of its own.
	 */
	final public BooleanParameter doInterpolation = new BooleanParameter(new Name("DoInterpolation", "Do interpolation"), true,
																		 "Do interpolation");

	/**
	 * Converted to linear Sv by the estimator; peaks must exceed it.
	 */
	final public FloatParameter logSvThreshold = new FloatParameter(new Name("LogSv threshold", "Log Sv threshold"),
																	-40,
																	Unit.DB, "Bottom candidate threshold");

	/**
	 * A peak counts as stable once the integral changes by less than this fraction over five
	 * steps.
	 */
	final public FloatParameter stabilityMeasure = new FloatParameter(new Name("StabilityMeasure", "Stability measure"),
																	  .03f,
																	  Unit.DIMENSIONLESS,
																	  "Stability requirement for pulse. "
																			  + "Integral should increase with less"
																			  + " than this fraction over 5 steps.");

	/**
	 * With 0.1, an echo spread must lie strictly between 0.9 and 1.1 times the expected width.
	 */
	final public FloatParameter pulseWidthDeviation = new FloatParameter(new Name("PulseWidthDeviation", "Pulse width deviation"),
																		 0.1f, Unit.DIMENSIONLESS,
																		 "Maximum fractional deviation from expected pulse width");

	/**
	 * Sets the beam angle cutoff in processPing; beams at or below that angle are not estimated.
	 */
	final public IntParameter upperFan = new IntParameter(new Name("UpperFan", "Upper fan"), 15,
														  Unit.NONE, "Detect bottom below this fan (1 is lower fan, 20 upper)");

	/**
	 * Used twice: the peak search starts beyond this range, and estimates with a smaller depth are
	 * discarded.
	 */
	final public FloatParameter startDetectionRange = new FloatParameter(new Name("StartDetectionRange", "Start detection range"),
																		 10.0f,
																		 Unit.METER,
																		 ValueConstraints.gte(0f),
																		 "Will not detect bottom in the range closest to the transducer");

	public List<? extends BaseParameter<?>> getParameters() {
		return List.of(active, comment, initialDepthGuess, removeDepthOutliers, iterativeFit, doInterpolation, logSvThreshold, stabilityMeasure, pulseWidthDeviation, upperFan, startDetectionRange);
	}

	@Override
	public SimplePingModuleComputation createComputation(final ComputationContext context, final PingSource source) {
		// Each call builds a new computation with its own estimators.
		return new BottomDetectionComputation(this, context, source);
	}
}
