/*
 * Resamples a ping into one phantom beam at the fixed offset y. For each output sample, the
 * distance and y give an angle through atan2, the beam for that angle is looked up, and its Sv at
 * the matching slant range is taken. Results go into a reused instance buffer, and only the filled
 * span is copied out, with its start as the offset.
 */
package no.torteno.prombe.phantom;

import java.util.Arrays;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.tools.Utils;

import org.jspecify.annotations.Nullable;

final class BeamPhantom implements PhantomSource {
	private final float sampleDistance;
	private final float y;
	
	private float[] samples = Utils.EMPTY_FLOAT_ARRAY;
	
	BeamPhantom(final float sampleDistance, final float y) {
		this.y = y;
		this.sampleDistance = sampleDistance;
	}
	
	@Override
	public @Nullable PowerData getPhantomPowerData(final Ping ping, final SteeringPingItem spi) {
		final PowerData pd0 = ping.getNonNullPowerData();
		if (pd0 == null) {
			return null;
		}
		
		final float start = spi.getStart();
		final float end = spi.getEnd();
		// take the edge angle matching the vertical offset of the phantom
		float angle = 0f;
		if (y >= 0f && start <= 270f) {
			angle = start;
		}
		if (y < 0f && end > 270f) {
			angle = end;
		}
		// Samples nearer than the steering edge can reach at this offset are skipped: y=2 with
		// start 240 degrees gives |tan| × 2 ≈ 3.46 m, so 34 samples at 0.1 m.
		final int startSample = (int) Math.floor(Math.abs(Math.tan(Math.toRadians(angle)) * y) / sampleDistance);
		final int endSample = (int) Math.ceil(pd0.getMaxRange() / sampleDistance);
		
		if (endSample > samples.length) {
			samples = new float[endSample];
		}
		
		// Clearing the whole reused buffer keeps values from an earlier ping out of the skipped
		// samples inside the copied span.
		Arrays.fill(samples, 0f);
		int minSample = endSample;
		int maxSample = -1;
		
		loop: for (int sample = startSample; sample < endSample; ++sample) {
			final float range = sample * sampleDistance;
			// With y=0, atan2 yields 90 degrees, so the beam for 270 is requested; clamping keeps
			// the result within channels 1 to beamCount.
			final int beam = Math.clamp(spi.beamOfAngle((float) Math.toDegrees(Math.atan2(range, y)) + 180f), 1, spi.getBeamCount());
			final PowerData pd = ping.getPowerData(beam);
			if (pd == null) {
				continue;
			}
			
			var sin = -Math.sin(Math.toRadians(spi.angleOfBeam(beam)));
			var sampleInBeam = range / sin;
			int index = pd.rangeToContainingSampleIndex((float) sampleInBeam);
			
			if (index < 0) {
				continue;
			}
			if (index >= pd.getCount()) {
				break loop;
			}
			
			samples[sample] = pd.getSv()[index];
			minSample = Math.min(minSample, sample);
			maxSample = Math.max(maxSample, sample);
		}
		
		if (minSample > maxSample) {
			return null;
		}
		
		var pd = pd0.makeCopyWithNoData();
		pd.setOffset(minSample);
		pd.setSampleDistance(sampleDistance);
		pd.setSv(Arrays.copyOfRange(samples, minSample, maxSample + 1));
		return pd;
	}
	
	@Override
	public float getY() {
		return y;
	}
	
}
