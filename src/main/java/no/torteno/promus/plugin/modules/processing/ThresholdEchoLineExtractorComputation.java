/*
 * Replaces each non-empty power data in a ping with echo lines: runs of samples whose log Sv is at
 * or above a fixed threshold and at least minLineLength long. Unlike the noise-based extractor,
 * these lines are not widened backward; each one starts at its first sample over the threshold.
 */
package no.torteno.promus.plugin.modules.processing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.data.datagrams.subdatagrams.echoline.EchoLineData;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.korona.data.ping.items.channel.PowerData;

final class ThresholdEchoLineExtractorComputation
extends SimplePingModuleComputation {
	private final ThresholdEchoLineExtractorModule module;
	
	ThresholdEchoLineExtractorComputation(
		ThresholdEchoLineExtractorModule module, ComputationContext context,
		PingSource pingSource) {
		super(module, context, pingSource);
		this.module = module;
	}
	
	@Override
	protected void processPing(Ping ping) {
		ping.getNonNullPowerDatas().forEach(powerData -> {
			if (powerData.getCount() > 0) {
				final ChannelData channelData = extractEchoLines(powerData);
				ping.remove(powerData);
				ping.add(channelData);
			}
		});
	}
	
	private ChannelData extractEchoLines(PowerData powerData) {
		final List<EchoLineData.EchoLine> echoLines = new ArrayList<>();
		
		final float[] power = powerData.getSv();
		final float[] logPower = powerData.getLogSv();
		for (int index = 0; index < logPower.length; ++index) {
			// Negating the >= test also skips NaN samples, and a sample exactly at the threshold
			// counts as part of a line.
			if (!(logPower[index] >= module.threshold.getValue())) {
				continue;
			}
			// Echo line detected
			int end = logPower.length - 1;
			for (int findEnd = index; findEnd < logPower.length; ++findEnd) {
				if (logPower[findEnd] < module.threshold.getValue()) {
					end = findEnd;
					break;
				}
			}
			
			// Example: samples 10 to 34 at or above -70 dB, with sample 35 below, give a length of
			// 25, which is kept under a minimum of 20. The stored values come from getSv, not from
			// the log values that were tested.
			if (end - index >= module.minLineLength.getIntValue()) {
				echoLines.add(new EchoLineData.EchoLine(
					index,
					Arrays.copyOfRange(power, index, end),
					null));
			}
			
			// The loop's increment resumes scanning just past end.
			index = end;
		}
		
		return new EchoLineData(powerData, echoLines);
	}
}
