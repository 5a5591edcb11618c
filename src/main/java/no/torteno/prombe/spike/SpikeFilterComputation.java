/*
 * Removes spikes one sample at a time. A sample at or above spikeThreshold that exceeds the median
 * of a window around it by more than totalDelta is replaced by that median, or by 0 in debug mode.
 * The window is gathered into one reused buffer sized for 2·width+1 columns plus two more, each
 * 2·height+1 samples long; width 0 and height 10 give 21 + 42 = 63 floats.
 */
package no.torteno.prombe.spike;

import no.torteno.korona.computation.BaseMatrixModuleComputation;
import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.tools.math.Median;

final class SpikeFilterComputation extends BaseMatrixModuleComputation {
	private final SpikeFilterModule module;
	private final SteeringPingItem data;

	private final int height;
	private final int width;

	private final float[] buffer;

	SpikeFilterComputation(final SpikeFilterModule module, final ComputationContext context, final PingSource source) {
		super(module, context, source);
		this.module = module;
		this.data = getRequiredConfigItem(SteeringPingItem.class, "Not PROMBE data");
		this.width = module.windowMedianSearchWidth.getIntValue();
		this.height = module.windowMedianSearchHeight.getIntValue();
		this.buffer = new float[(2 * width + 1) * (2 * height + 1) + 2 * (2 * height + 1)];
	}

	protected void doPing(final int start, final int end, final int ping) {
		// Samples within height of either end are left untouched, so each window stays inside
		// start to end.
		for (int sample = start + height; sample < end - height; ++sample) {
			processSample(sample, ping);
		}
	}

	private void processSample(final int sample, final int ping) {
		final float value = getRawDataFromBuffer(ping, sample, 0);

		if (value < module.spikeThreshold.getFloatValue()) {
			return;
		}

		final float median = windowMedian(sample, ping);
		if (exceedsThreshold(value, median)) {
			setData(ping, sample, module.debug.getBooleanValue() ? 0f : median);
		}
	}

	private float windowMedian(final int sample, final int ping) {
		int count = 0;
		final var values = buffer;
		final var top = sample - height;
		final var rowLength = 2 * height + 1;

		for (int k = 1; k <= 1; k++) {
			// Each call writes from position count, and its return is added to count.
			count += getRawDataFromBuffer(ping, top, -k, values, count, rowLength);
			count += getRawDataFromBuffer(ping, top, +k, values, count, rowLength);
		}

		final var first = Math.max(ping - width, 0);
		// Columns are clamped to 0 through beamCount − 1, so fewer values enter the median at the
		// edges.
		final var last = Math.min(ping + width, data.getBeamCount() - 1);

		for (int i = first; i <= last; i++) {
			count += getRawDataFromBuffer(i, top, 0, values, count, rowLength);
		}

		return Median.quickSelect(values, 0, count);
	}

	private boolean exceedsThreshold(final float value, final float median) {
		return value > median + module.totalDelta.getFloatValue();
	}
}
