/*
 * Turns each PROMUS beam-grid ping into synthetic single-beam channels, one per phantom beam. The
 * constructor reads the transducer XML file, lays out the phantoms from the module settings,
 * rewrites a copy of the ping configuration to hold one channel per phantom, and attaches a drawn
 * segment per phantom when a bottom visualizer exists. convertPing then passes on the non-channel
 * items, poses each phantom in a heading-free world frame and adds its power data in phantom
 * order.
 */
package no.torteno.promus.phantom;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ConcurrentPingModuleComputation;
import no.torteno.korona.computation.misc.TemporaryComputationsConfigurationItem;
import no.torteno.korona.data.datagrams.Bot0Datagram;
import no.torteno.korona.data.datagrams.PerChannelDatagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;
import no.torteno.korona.data.ping.items.configuration.RawFileTransducer;
import no.torteno.korona.util.transform.IdentityFallbackPingTransform;
import no.torteno.promus.config.PromusTransducerConfig;
import no.torteno.promus.config.PromusTransducerFileConfig;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.display.TransducerMount;
import no.torteno.promus.display.TransducerPose;
import no.torteno.promus.beamgrid.BottomVisualizer;
import no.torteno.tools.jogl.node.JoglNode;
import no.torteno.tools.math.linalg.Matrix3;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.xml.XmlUtils;

import org.jspecify.annotations.Nullable;
import lombok.SneakyThrows;

final class PhantomComputation extends ConcurrentPingModuleComputation {
	/**
	 * Sets the length of each drawn segment in direction units. It equals 300 only when the
	 * direction is a unit vector, as in the horizontal and vertical layouts.
	 */
	private static final int SAMPLE_LENGTH = 300;
	private final BeamGridPingItem promusData;
	private final PhantomBeamModule config;
	private final TransducerMount sensorTransform;
	private final List<PhantomNode> nodes = new ArrayList<>();
	private final List<PhantomBeam> phantoms = new ArrayList<>();

	@SneakyThrows
	PhantomComputation(PhantomBeamModule module, ComputationContext context, PingSource source) {
		super(module, context, source);
		config = module;
		promusData = getRequiredConfigItem(BeamGridPingItem.class, "Not PROMUS data");
		Path requiredConfigFile = module.getRequiredConfigFile(PromusTransducerFileConfig.name);
		PromusTransducerConfig promusConfig = new PromusTransducerConfig(XmlUtils
			.readDocument(requiredConfigFile)
			.getRootElement());
		module.updateVerticalPlaneRange(promusData, promusConfig.orientation.getFloatValue());
		PingConfiguration pingConfiguration = source.getPingConfiguration();
		// Changes go to a copy. The source configuration is touched only by the temporary-item
		// registration below.
		PingConfiguration configuration = pingConfiguration.createCopy();
		// This transducer is reset to a plain beam width of 2 with no angle offsets or gain, and
		// it then serves as the template for every phantom channel, so it is fetched before the
		// channels are cleared.
		RawFileTransducer first = configuration.getRawFileConfiguration().getTransducers().getFirst();
		first.setAngleOffsetAlongship(0.0f);
		first.setAngleOffsetAthwartship(0.0f);
		first.setBeamWidthAlongship(2.0f);
		first.setBeamWidthAthwartship(2.0f);
		first.setGainAndGainTable(0.0f);
		configuration.getConfigurationItems().remove(promusData);
		var configurationItem = pingConfiguration.getConfigurationItem(TemporaryComputationsConfigurationItem.class);
		if (configurationItem != null) {
			configurationItem.add(promusData);
		}
		sensorTransform = new TransducerMount(new Vec3(0, 0, promusConfig.verticalOffset.getFloatValue()),
			promusConfig.orientation.getFloatValue());
		// Must run before channel creation and attachNodes, which both iterate the phantom list.
		buildPhantoms();
		RawFileConfiguration rawFileConfiguration = configuration.getRawFileConfiguration();
		rawFileConfiguration.clearChannels();
		for (PhantomBeam phantom : phantoms) {
			rawFileConfiguration.newChannel(first).setChannelId(phantom.getName());
		}
		attachNodes(context.getModuleContainer().getModule(BottomVisualizer.class));
		setNewPingConfiguration(configuration);
	}

	@Override
	protected void convertPing(Ping ping, Ping target) {
		// Copies every item except per-channel datagrams, so the source channel data are replaced
		// by phantom data.
		ping.getPingItems().stream().filter(item -> !(item instanceof PerChannelDatagram)).forEach(target::add);

		// Without power data, the target keeps only the copied items.
		if (ping.getNonNullPowerData() == null) {
			return;
		}

		var transform = new IdentityFallbackPingTransform(ping);
		var worldTransform = new TransducerPose(transform, sensorTransform).computeWorldTransform(ping);
		// Premultiplying by the inverse heading transform takes the heading rotation out of the
		// world pose.
		var fixedFrameWorldTransform = transform.getHeadingTransform(ping).inverse().multiply(worldTransform);

		// Channel numbers start at 1 and follow phantom order, which is the same order used for
		// the channel ids set in the constructor.
		int channel = 1;
		for (PhantomBeam phantom : phantoms) {
			phantom.setTransform(fixedFrameWorldTransform.inverse());
			var data = phantom.buildPowerData(ping, promusData);
			data.setChannel(channel);
			target.add(data);
			++channel;
		}
		nodes.forEach(JoglNode::repaint);
	}

	@Override
	public Bot0Datagram convertBot0(Bot0Datagram datagram) {
		// The count is numBeams + 2 when numBeams exceeds 1, and 1 otherwise.
		return new Bot0Datagram(datagram.getNTDate(), phantoms.size());
	}

	private void buildPhantoms() {
		phantoms.clear();
		// A 180 rotation about x negates y and z, so every position and direction is flipped; for
		// example, depth 50 becomes z = −50.
		Matrix3 matrix = Matrix3.createRotation(180.0, new Vec3(1, 0, 0));
		var volTRS = new TRS(Vec3.ZERO, matrix);
		switch (config.beamDirType.getValue()) {
			// All beams share one horizontal direction at verticalPlaneAngle and are spread on the
			// z axis from upperDepth to lowerDepth.
			case HORIZONTAL -> {
				var pos = new Vec3(0, 0, config.upperDepth.getFloatValue());
				var dir = new Vec3(
					(float) Math.cos(Math.toRadians(config.verticalPlaneAngle.getFloatValue())),
					(float) Math.sin(Math.toRadians(config.verticalPlaneAngle.getFloatValue())),
					0).unit();
				var start = volTRS.toMatrix4().multiplyPos(pos);
				var direction = volTRS.toMatrix4().multiplyVec(dir);
				pos = new Vec3(0, 0, config.lowerDepth.getFloatValue());
				Vec3 end = volTRS.toMatrix4().multiplyPos(pos);
				addPhantoms(start, direction, end, config.numBeams.getIntValue() - 1);
			}
			// All beams point along z from startDepth and are spread along the plane angle from
			// innerDist to outerDist.
			case VERTICAL -> {
				var pos = new Vec3(config.innerDist.getFloatValue() *
					(float) Math.cos(Math.toRadians(config.verticalPlaneAngle.getFloatValue())),
					config.innerDist.getFloatValue() *
						(float) Math.sin(Math.toRadians(config.verticalPlaneAngle.getFloatValue())),
					config.startDepth.getFloatValue());
				var dir = new Vec3(0, 0, 1);
				var start = volTRS.toMatrix4().multiplyPos(pos);
				var direction = volTRS.toMatrix4().multiplyVec(dir);
				pos = new Vec3(config.outerDist.getFloatValue() *
					(float) Math.cos(Math.toRadians(config.verticalPlaneAngle.getFloatValue())),
					config.outerDist.getFloatValue() *
						(float) Math.sin(Math.toRadians(config.verticalPlaneAngle.getFloatValue())),
					config.startDepth.getFloatValue());
				Vec3 end = volTRS.toMatrix4().multiplyPos(pos);
				addPhantoms(start, direction, end, config.numBeams.getIntValue() - 1);
			}
			// Takes the start, the shared direction and the last beam's start straight from the
			// settings; the direction is not normalized.
			case GENERAL -> {
				var pos = new Vec3(config.xPosition.getFloatValue(), config.yPosition.getFloatValue(), config.zPosition.getFloatValue());
				var dir = new Vec3(config.xDir.getFloatValue(), config.yDir.getFloatValue(), config.zDir.getFloatValue());
				var start = volTRS.toMatrix4().multiplyPos(pos);
				var direction = volTRS.toMatrix4().multiplyVec(dir);
				pos = new Vec3(config.lastBeamStartX.getFloatValue(), config.lastBeamStartY.getFloatValue(), config.lastBeamStartZ.getFloatValue());
				Vec3 end = volTRS.toMatrix4().multiplyPos(pos);
				addPhantoms(start, direction, end, config.numBeams.getIntValue() - 1);
			}
		}
	}

	private SampleSource createReducer() {
		// Builds a new reducer on each call, so every sampler gets its own instance. AVERAGE uses
		// SumAggregator.
		SampleSource sampler = switch (config.fanAggregationType.getValue()) {
			case NONE -> new DirectSampleSource();
			case AVERAGE -> new WindowedSampler(config.fanAggregationHalfWidth.getIntValue(), new SumAggregator());
			case MAX -> new WindowedSampler(config.fanAggregationHalfWidth.getIntValue(), new MaxAggregator());
		};
		return sampler;
	}

	/**
	 * n is numBeams − 1 as a float, so the weights below are fractional. With a single beam, n is
	 * 0 but is never divided by.
	 */
	private void addPhantoms(Vec3 start, Vec3 direction, Vec3 end, float n) {
		phantoms.add(new PhantomBeam(start, direction, config.sampleDistance.getFloatValue(),
			new SingleBeamSampler(createReducer()), "PROMUS phantom: 1"));
		if (config.numBeams.getIntValue() > 1) {
			for (int i = 2; i <= config.numBeams.getIntValue(); ++i) {
				// Interpolates linearly from start (i = 1) to end (i = numBeams). For example,
				// with numBeams 3 and n 2, i 2 gives the midpoint and i 3 gives end.
				var pos = start.times((config.numBeams.getIntValue() - i) / n).plus(end.times((i - 1) / n));
				phantoms.add(new PhantomBeam(pos, direction, config.sampleDistance.getFloatValue(),
					new SingleBeamSampler(createReducer()), "PROMUS phantom: " + i));
			}

			// The two extra phantoms start at the first beam and receive the start-to-end span
			// length and its unit axis, one with a max aggregator and one with a sum aggregator.
			Vec3 refAxis = end.minus(start).unit();
			double fanLength = end.minus(start).length();
			var max = new PhantomBeam(start, direction, config.sampleDistance.getFloatValue(),
				new SweptBeamSampler(fanLength, config.sampleDistance.getFloatValue(), refAxis,
					new MaxAggregator(), createReducer()), "PROMUS phantom: max");
			phantoms.add(max);
			var avg = new PhantomBeam(start, direction, config.sampleDistance.getFloatValue(),
				new SweptBeamSampler(fanLength, config.sampleDistance.getFloatValue(), refAxis,
					new SumAggregator(), createReducer()), "PROMUS phantom: average");
			phantoms.add(avg);
		}
	}

	private void attachNodes(@Nullable BottomVisualizer module) {
		if (module == null) {
			return;
		}
		// Remove old nodes
		if (!nodes.isEmpty()) {
			// Detaches earlier nodes first, so repeated calls leave no stale segments.
			nodes.forEach(module::removeSecondaryNode);
			nodes.clear();
		}
		// Add new nodes
		for (PhantomBeam phantom : phantoms) {
			PhantomNode node = new PhantomNode();
			nodes.add(node);
			// Each segment runs from the beam origin to SAMPLE_LENGTH times the direction vector
			// beyond it.
			node.setSegment(phantom.getOrigin(), phantom.getOrigin().plus(phantom.getDirection().times(SAMPLE_LENGTH)));
			module.addSecondaryNode(node);
		}
	}
}
