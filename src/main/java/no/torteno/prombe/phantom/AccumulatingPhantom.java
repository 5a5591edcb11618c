/*
 * Combines every beam of a steered ping into one phantom channel. Each output sample stands for a
 * distance of sample × sampleDistance, which is divided onto each beam's slant range, and that
 * beam's Sv there is folded into the shared Accumulator. Only the filled span of samples is copied
 * into a data-free copy of the ping's getNonNullPowerData result, with the span's start as its
 * offset.
 */
package no.torteno.prombe.phantom;

import java.util.Arrays;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.prombe.datagram.SteeringPingItem;

import org.jspecify.annotations.Nullable;

final class AccumulatingPhantom implements PhantomSource {
	private final float sampleDistance;
	private final Accumulator accumulator;
	
	AccumulatingPhantom(final float sampleDistance, final Accumulator accumulator) {
		this.sampleDistance = sampleDistance;
		this.accumulator = accumulator;
	}
	
	@Override
	public @Nullable PowerData getPhantomPowerData(final Ping ping, final SteeringPingItem spi) {
		final PowerData pd0 = ping.getNonNullPowerData();
		if (pd0 == null) {
			return null;
		}
		
		final int endSample = (int) Math.ceil(pd0.getMaxRange() / sampleDistance);
		accumulator.reset(endSample);
		int minSample = endSample;
		int maxSample = -1;
		
		for (int channel = 1; channel <= spi.getBeamCount(); ++channel) {
			final PowerData pd = ping.getPowerData(channel);
			if (pd == null) {
				continue;
			}
			// Dividing by this turns the distance into range along the beam: at 240 degrees it is
			// 0.866, so sample 10 at 0.1 m reads about 1.155 m.
			final var sin = -Math.sin(Math.toRadians(spi.angleOfBeam(channel)));
			
			for (int sample = 0; sample < endSample; ++sample) {
				final float range = (float) (sample * sampleDistance / sin);
				final int index = pd.rangeToContainingSampleIndex(range);
				if (index < 0) {
					continue;
				}
				if (index >= pd.getCount()) {
					// With a positive divisor, range grows with sample, so every later sample
					// would also fall past the beam's end.
					break;
				}
				accumulator.accumulate(sample, pd.getSv()[index]);
				minSample = Math.min(minSample, sample);
				maxSample = Math.max(maxSample, sample);
			}
		}
		
		if (minSample > maxSample) {
			return null;
		}
		
		var pd = pd0.makeCopyWithNoData();
		pd.setOffset(minSample);
		pd.setSampleDistance(sampleDistance);
		pd.setSv(Arrays.copyOfRange(accumulator.getValues(), minSample, maxSample + 1));
		return pd;
	}
	
	@Override
	public float getY() {
		// NaN because the result is not tied to a single offset.
		return Float.NaN;
	}
	
}
