/*
 * Trims each ping's power data to the samples that lie inside the range, depth and horizontal
 * limits, and removes whole channels that fall outside the fan limits. The constructor reads the
 * transducer's vertical offset and orientation from the required config file into a mount. It also
 * precomputes unit vectors to the four corners of each beam, with the beam widths scaled by the
 * module setting. For each channel, processPing narrows the range window using the ranges at which
 * each cut vector meets the depth and horizontal limits, then keeps only the sample interval that
 * remains.
 */
package no.torteno.promus.plugin.modules.processing;

import static no.torteno.tools.math.GeometryUtils.sphericalTrigToCartesian;

import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.data.ping.items.configuration.RawFileTransducer;
import no.torteno.korona.util.transform.IdentityFallbackPingTransform;
import no.torteno.korona.util.transform.PingTransform;
import no.torteno.promus.config.PromusTransducerConfig;
import no.torteno.promus.config.PromusTransducerFileConfig;
import no.torteno.promus.display.TransducerMount;
import no.torteno.promus.display.TransducerPose;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.tools.math.GeometryUtils.TrigAngle;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.xml.XmlUtils;
import lombok.SneakyThrows;

final class DataReductionComputation
extends SimplePingModuleComputation {
	private final DataReductionModule module;
	private final BeamGridPingItem beamGrid;
	private final TransducerMount mount;
	/**
	 * Unit vectors to the four corners of each beam, indexed by channel. PlusMinus pairs the
	 * larger athwartship angle with the smaller alongship angle, and the other three follow the
	 * same pattern.
	 */
	private final Vec3[] cornerPlusPlus;
	private final Vec3[] cornerPlusMinus;
	private final Vec3[] cornerMinusMinus;
	private final Vec3[] cornerMinusPlus;
	
	@SneakyThrows
	DataReductionComputation(
		DataReductionModule module,
		ComputationContext context,
		PingSource source) {
		super(module, context, source);
		this.module = module;
		
		// The message is given when the source carries no beam grid item.
		beamGrid = getRequiredConfigItem(BeamGridPingItem.class,
			"Not PROMUS data");
		
		final Path transducerConfigFile =
			module.getRequiredConfigFile(PromusTransducerFileConfig.name);
		
		final PromusTransducerConfig transducerConfig =
			new PromusTransducerConfig(
				XmlUtils.readDocument(transducerConfigFile).getRootElement());
		
		// Only the vertical offset goes into the mount's translation; x and y stay zero.
		mount = new TransducerMount(
			new Vec3(0f, 0f, transducerConfig.verticalOffset.getFloatValue()),
			transducerConfig.orientation.getFloatValue());
		
		final List<RawFileTransducer> transducers =
			source.getPingConfiguration().getRawFileConfiguration()
				.getTransducers();
		
		// Indexed by channel number, so slot 0 stays unused
		cornerPlusPlus   = new Vec3[transducers.size() + 1];
		cornerPlusMinus  = new Vec3[transducers.size() + 1];
		cornerMinusMinus = new Vec3[transducers.size() + 1];
		cornerMinusPlus  = new Vec3[transducers.size() + 1];
		
		// Channels start at 1, so channel i reads transducer i - 1.
		for (int i = 1; i <= transducers.size(); ++i) {
			final RawFileTransducer transducer = transducers.get(i - 1);
			
			// Example: a 7 degree athwartship width with scaling 1 gives a half width of 3.5
			// degrees, in radians. With scaling 0 the four corners collapse onto one direction.
			final double
				halfBeamWidthAthwartship = 0.5 * Math.toRadians(
					transducer.getBeamWidthAthwartship()
					* module.beamWidthScaling.getValue()),
				halfBeamWidthAlongship = 0.5 * Math.toRadians(
					transducer.getBeamWidthAlongship()
					* module.beamWidthScaling.getValue());
			
			final TrigAngle
				halfWidth = new TrigAngle(halfBeamWidthAthwartship),
				halfLength = new TrigAngle(halfBeamWidthAlongship);
			
			final TrigAngle
				yc = beamGrid.yTrigAngle(i),
				ymin = yc.minus(halfWidth),
				ymax = yc.plus(halfWidth),
				xc = beamGrid.xTrigAngle(i),
				xmin = xc.minus(halfLength),
				xmax = xc.plus(halfLength);
			
			// Radius 1 makes these unit vectors, so a rotated component of one equals the distance
			// covered per metre of range.
			cornerPlusPlus[i]   = sphericalTrigToCartesian(1.0, ymax, xmax);
			cornerPlusMinus[i]  = sphericalTrigToCartesian(1.0, ymax, xmin);
			cornerMinusMinus[i] = sphericalTrigToCartesian(1.0, ymin, xmin);
			cornerMinusPlus[i]  = sphericalTrigToCartesian(1.0, ymin, xmax);
		}
	}
	
	@Override
	protected void processPing(Ping ping) {
		final PingTransform transform = new IdentityFallbackPingTransform(ping);
		
		// The heading rotation is removed from the world transform, so the horizontal cut is
		// measured along a y axis that does not turn with heading.
		final no.torteno.tools.math.linalg.TRS worldTransform =
			new TransducerPose(transform, mount).computeWorldTransform(ping);
		final no.torteno.tools.math.linalg.TRS imuTransform = 
			transform.getHeadingTransform(ping).inverse()
			.multiply(worldTransform);
		
		for (final ChannelData channelData : ping.getChannelDatas()) {
			// Channel lookup
			if (channelData == null) {
				continue;
			}
			final PowerData data = channelData.getPowerData();
			final int channel = data.getChannel();
			
			// Fan and channel checks
			final int fan = beamGrid.rowOf(channel) + 1;
			if (fan < module.minFan.getIntValue()
			|| fan > module.maxFan.getIntValue()) {
				// A channel outside the fan limits is removed from the ping entirely rather than
				// trimmed.
				ping.remove(data);
				continue;
			}
			final int fanChannel = beamGrid.columnOf(data.getChannel()) + 1;
			if (fanChannel < module.minVertFan.getIntValue()
			|| fanChannel > module.maxVertFan.getIntValue()) {
				ping.remove(data);
				continue;
			}
			
			// Set up range cuts
			
			float startRange = module.minRange.getFloatValue();
			float endRange   = module.maxRange.getFloatValue();
			
			// Set up the depth cuts
			final float rigOffset = -worldTransform.translation().z();
			for (final Vec3 vector : cutVectors(module.depthCut.getValue(),
			                                    channel)) {
				// Depth gained per metre of range along this vector.
				final float verticalDelta = -worldTransform.rotation()
					.multiplyGetZ(vector);
				// A level vector never reaches a different depth, so it sets no limit; skipping it
				// also avoids dividing by zero.
				if (verticalDelta == 0f) {
					continue;
				}
				// Solves rigOffset + r * verticalDelta = depth for r. Example: with the rig at 5
				// m, a delta of 0.5 and limits 0 and 100, r comes out as -10 and 190.
				final float min = (module.minDepth.getFloatValue()
					- rigOffset) / verticalDelta;
				final float max = (module.maxDepth.getFloatValue()
					- rigOffset) / verticalDelta;
				// A negative delta swaps the two bounds, which is why min and max are taken. Each
				// vector narrows the window, so the result holds for every vector tested.
				startRange = Math.max(startRange, Math.min(min, max));
				endRange   = Math.min(endRange, Math.max(min, max));
			}
			
			// Set up the horizontal cuts
			final float horizontalOffset = imuTransform.translation().y();
			for (final Vec3 vector : cutVectors(module.horizontalCut.getValue(),
			                                    channel)) {
				// Sideways distance gained per metre of range along this vector.
				final float horizontalDelta = imuTransform.rotation()
					.multiplyGetY(vector);
				if (horizontalDelta == 0f) {
					continue;
				}
				
				// Evaluate the range as if the area was axis aligned,
				// and choose the largest and smallest range
				final float min = (module.minHorizontal.getFloatValue()
					- horizontalOffset) / horizontalDelta;
				final float max = (module.maxHorizontal.getFloatValue()
					- horizontalOffset) / horizontalDelta;
				startRange = Math.max(startRange, Math.min(min, max));
				endRange   = Math.min(endRange, Math.max(min, max));
			}
			
			// Now we know which part of the track is of interest.
			// Find the part of the data to keep.
			int firstIndex = Math.clamp(
				data.rangeToContainingSampleIndex(startRange) + 1,
				0, data.getCount());
			int lastIndex  = Math.clamp(
				data.rangeToContainingSampleIndex(endRange),
				0, data.getCount());
			// An empty or inverted window, such as limits the beam never reaches, removes the
			// channel. reduceData is called only when something is actually cut.
			if (firstIndex >= lastIndex) {
				ping.remove(data);
			} else if (firstIndex > 0 || lastIndex < data.getCount()) {
				data.reduceData(firstIndex, lastIndex);
			}
		}
	}
	
	/**
	 * SAMPLE_CENTER tests only the beam direction from the grid. SAMPLE_EXTENT tests the four
	 * precomputed corners, so the window must satisfy the limits at every corner.
	 */
	private Vec3[] cutVectors(CutPosition cutPosition, int channel) {
		return switch (cutPosition) {
			case CutPosition.SAMPLE_CENTER -> new Vec3[] {
				beamGrid.directionOf(channel),
			};
			case CutPosition.SAMPLE_EXTENT -> new Vec3[] {
				cornerPlusPlus[channel],
				cornerPlusMinus[channel],
				cornerMinusMinus[channel],
				cornerMinusPlus[channel],
			};
		};
	}
}
