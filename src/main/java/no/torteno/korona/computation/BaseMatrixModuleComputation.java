package no.torteno.korona.computation;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.korona.data.ping.items.channel.PowerData;

import org.jspecify.annotations.Nullable;

/**
 * The computation of a {@link BaseMatrixModule}: {@link #doPing} sets new values of the processed ping, channel by
 * channel (from 0), with the input values of the pings within the module's order at hand, by sample number.
 */
public abstract class BaseMatrixModuleComputation extends GeneralPingModuleComputation {
	private final BaseMatrixModule module;
	private final List<Ping> window = new ArrayList<>();
	private final List<@Nullable Values[]> input = new ArrayList<>();
	private int current;
	private @Nullable Values[] output = new Values[0];

	/** The values of a channel of a ping, from the sample number of its first value. */
	private record Values(int offset, float[] values) {
	}

	protected BaseMatrixModuleComputation(BaseMatrixModule module, ComputationContext context, PingSource source) {
		super(module, context, source);
		this.module = module;
	}

	/** Processes the samples from start (inclusive) to end (exclusive) of a channel of the processed ping. */
	protected abstract void doPing(int startSample, int endSample, int channelIndex);

	/** An input value of a channel in the ping at an offset from the processed one; NaN where there is none. */
	protected float getRawDataFromBuffer(int channelIndex, int sample, int pingOffset) {
		Values v = inputValues(channelIndex, pingOffset);
		int i = v != null ? sample - v.offset() : -1;
		return i >= 0 && i < v.values().length ? v.values()[i] : Float.NaN;
	}

	/**
	 * Copies the input values of a channel from a first sample on, in the ping at an offset from the processed
	 * one, into the destination from its offset: at most the length, skipping samples that the ping lacks.
	 *
	 * @return the number of values copied
	 */
	protected int getRawDataFromBuffer(int channelIndex, int firstSample, int pingOffset, float[] destination, int destinationOffset,
			int length) {
		Values v = inputValues(channelIndex, pingOffset);
		if (v == null) {
			return 0;
		}
		int from = Math.max(firstSample - v.offset(), 0);
		int to = Math.min(firstSample + length - v.offset(), v.values().length);
		int count = Math.max(to - from, 0);
		System.arraycopy(v.values(), from, destination, destinationOffset, count);
		return count;
	}

	/** Sets an output value of a channel of the processed ping. */
	protected void setData(int channelIndex, int sample, float value) {
		Values v = output[channelIndex];
		if (v != null) {
			v.values()[sample - v.offset()] = value;
		}
	}

	private @Nullable Values inputValues(int channelIndex, int pingOffset) {
		int p = current + pingOffset;
		if (p < 0 || p >= input.size()) {
			return null;
		}
		@Nullable Values[] channels = input.get(p);
		return channelIndex >= 0 && channelIndex < channels.length ? channels[channelIndex] : null;
	}

	private @Nullable Values[] read(Ping ping) {
		var channels = ping.getChannelDatas();
		var values = new Values[channels.length];
		for (int c = 0; c < channels.length; c++) {
			PowerData data = channels[c] != null ? channels[c].getPowerData() : null;
			if (data != null) {
				values[c] = new Values(data.getOffset(), module.getValueType() == BaseMatrixModule.ValueType.LOG_SV ? data.getLogSv().clone() : data.getSv().clone());
			}
		}
		return values;
	}

	@Override
	protected @Nullable Ping generateOutput() {
		int order = module.getOrder();
		while (window.size() <= current + order) {
			Ping ping = inputPing();
			if (ping == null) {
				break;
			}
			window.add(ping);
			input.add(read(ping));
		}
		if (current >= window.size()) {
			return null;
		}
		Ping ping = window.get(current);
		if (module.isProcessEdgePings() || current >= order && current + order < window.size()) {
			process(ping);
		}
		current++;
		if (current > order) {
			window.removeFirst();
			input.removeFirst();
			current--;
		}
		return ping;
	}

	private void process(Ping ping) {
		@Nullable Values[] values = input.get(current);
		output = new Values[values.length];
		for (int c = 0; c < values.length; c++) {
			if (values[c] != null) {
				output[c] = new Values(values[c].offset(), values[c].values().clone());
			}
		}
		for (int c = 0; c < output.length; c++) {
			if (output[c] != null) {
				doPing(output[c].offset(), output[c].offset() + output[c].values().length, c);
			}
		}
		for (int c = 0; c < output.length; c++) {
			PowerData data = output[c] != null ? ping.getPowerData(c + 1) : null;
			if (data != null) {
				if (module.getValueType() == BaseMatrixModule.ValueType.LOG_SV) {
					data.setLogSv(output[c].values());
				} else {
					data.setSv(output[c].values());
				}
			}
		}
	}
}
