/*
 * Declares the user-tunable settings of a beam clustering step: cluster count, Sv and depth
 * limits, ignored upper fans, sample range limits, volume and shape thresholds, and a debug
 * coloring switch. getParameters exposes them together with the inherited active and comment
 * parameters. getRequiredConfigFileServiceNames asks for the transducer configuration file.
 * createComputation builds a BeamClusterComputation for each ping source and passes it this
 * module, so the computation reads the parameters from here.
 */
package no.torteno.promus.beamcluster;

import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.GeneralPingModule;
import no.torteno.korona.computation.GeneralPingModuleComputation;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.promus.config.PromusTransducerFileConfig;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;
import no.privenix.lsss.api.util.parameters.ValueConstraints;

/**
 * Every parameter is a public final field. The clusterSphereRatio description implies the
 * following example: an average standard deviation of 20 m gives a reference sphere of 4/3·π·20³ ≈
 * 33,510 m³, so the default 0.5 asks for a cluster of about 16,755 m³.
 */
public final class ClusterModule extends GeneralPingModule {

	/**
	 * Number of clusters
	 */
	public final IntParameter clusterCount = new IntParameter(
		new Name("NumberOfClusters", "Number of clusters"),
		2, Unit.COUNT, "Number of clusters");

	/** Min sv parameter */
	public final FloatParameter minSv = new FloatParameter(
		new Name("MinSv", "Min Sv"), -45f, Unit.DB,
		"Minimum sv for clustering");
	/** Max depth parameter */
	public final FloatParameter maxDepth = new FloatParameter(
		new Name("MaxDepth", "Max depth"), 300f, Unit.METER,
		"Max depth for school detection");
	/**
	 * Min depth parameter
	 */
	public final FloatParameter minDepth = new FloatParameter(
		new Name("MinDepth", "Min depth"), 0f, Unit.METER,
		"Min depth for school detection");
	/**
	 * Ignore fans parameter
	 */
	public final IntParameter ignoreFans = new IntParameter(
		new Name("IgnoreFans", "Ignore fans"), 2, Unit.COUNT,
		"Ignore n upper fans for clustering");
	/** Max sample range parameter */
	public final FloatParameter maxSample = new FloatParameter(
		new Name("MaxSample", "Max sample"), 10_000f, Unit.METER,
		ValueConstraints.gte(0f),
		"Max sample range for clustering");
	/** Min sample range parameter */
	public final FloatParameter minSample = new FloatParameter(
		new Name("MinSample", "Min sample"), 20f, Unit.METER, ValueConstraints.gte(0f),
		"Min sample range for clustering");
	/** Toggle for coloring samples */
	public final BooleanParameter colorClusters = new BooleanParameter(
		new Name("ColorClusters", "Color clusters"), false,
		"Color samples assigned to clusters (for debug)");
	/**
	 * Minimum volume of cluster
	 */
	public final FloatParameter minVolume = new FloatParameter(new Name("MinVolume", "Min volume"),
		50_000f, Unit.METER_3,
		"Min volume of cluster");
	/**
	 * Minimum sphere filled ratio
	 */
	public final FloatParameter clusterSphereRatio = new FloatParameter(new Name("ClusterSphereRatio", "Cluster sphere ratio"),
		0.5f, Unit.DIMENSIONLESS,
		"Required volume of cluster divided by volume of sphere with radius = avg(stddev of cluster)");
	/**
	 * Minimum time series length of clusters
	 */
	public final IntParameter minTimeSeriesLength = new IntParameter(
		new Name("MinTimeSeriesLength", "Min time series length"),
		1, Unit.COUNT, ValueConstraints.gte(1), "Min time series length of spatially matching clusters");

	@Override
	public List<? extends BaseParameter<?>> getParameters() {
		// Only parameters named in this list are returned, so a new parameter field must also be
		// added here, after the inherited active and comment entries. List.of gives an
		// unmodifiable list.
		return List.of(active, comment, clusterCount, minSv, maxDepth, minDepth, ignoreFans,
			maxSample, minSample, colorClusters, minVolume, clusterSphereRatio, minTimeSeriesLength);
	}

	@Override
	public List<Name> getRequiredConfigFileServiceNames() {
		// Marks the transducer file configuration, looked up by this same name, as a required
		// input of the module.
		return List.of(PromusTransducerFileConfig.name);
	}

	@Override
	public GeneralPingModuleComputation createComputation(ComputationContext context, PingSource source) {
		// Each call builds a fresh computation that uses this module as its parameter source.
		return new BeamClusterComputation(this, context, source);
	}
}
