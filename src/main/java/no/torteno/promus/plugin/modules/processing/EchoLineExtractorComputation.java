/*
 * Replaces each non-empty channel's power data with echo lines. An echo line is a run of samples
 * whose noise power index reaches a threshold, widened backward and forward until the index drops
 * below a lower stop level. Per-channel noise levels come either from a noise history file chosen
 * once at construction or, if no file was loaded, from the upper limits in each ping's NQP0
 * datagrams, which overwrite earlier values. Both levels are the noise level times the module's
 * factors, so a noise level of 2 with factors 1.15 and 1.1 gives 2.3 and 2.2.
 */
package no.torteno.promus.plugin.modules.processing;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.computation.noise.NoiseUtils;
import no.torteno.korona.computation.noise.PerChannelNoiseFile;
import no.torteno.korona.data.datagrams.Nqp0Datagram;
import no.torteno.korona.data.datagrams.subdatagrams.echoline.EchoLineData;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;
import no.torteno.tools.logging.Log;

final class EchoLineExtractorComputation
extends SimplePingModuleComputation {
	private final EchoLineExtractorModule module;
	/**
	 * Indexed by channel minus one and zero until filled.
	 */
	private final float[] noiseLevels;
	/**
	 * Once this is set, NQP0 datagrams no longer change noiseLevels.
	 */
	private boolean noiseFileLoaded;
	/**
	 * Running totals over all pings: samples examined, and samples placed in kept echo lines.
	 */
	private int sampleCount;
	private int echoSampleCount;
	
	EchoLineExtractorComputation(
		EchoLineExtractorModule module, ComputationContext context,
		PingSource pingSource) {
		super(module, context, pingSource);
		this.module = module;
		final RawFileConfiguration config =
			pingSource.getPingConfiguration().getRawFileConfiguration();
		final int channelCount = config.getTransducerCount();
		noiseLevels = new float[channelCount];
		// Every transducer's channel id is relabelled, so downstream data shows the extracted
		// lines.
		for (int i = 1; i <= channelCount; ++i) {
			config.getTransducers().get(i - 1).setChannelId("Line extracted");
		}
		
		if (module.useNoiseFile.getBooleanValue()) {
			loadNoiseFile(config);
		}
		
		// Without a noise file, noiseLevels is set in processPing based on
		// NQP0 datagrams
	}
	
	/**
	 * Tries sources in a fixed priority: the closest earlier file noise file, then the day file,
	 * the survey file and the survey low file. A later source is tried only when no earlier one
	 * was found and its flag is on. If nothing is found, noiseFileLoaded stays false and NQP0 data
	 * is used instead.
	 */
	private void loadNoiseFile(RawFileConfiguration config) {
		final Path outputDir = getComputationContext()
			.getAssociatedKoronaDirectory();
		// Without an associated directory there is no history to read, so the computation falls
		// back to NQP0 levels.
		if (outputDir == null) {
			Log.global.info("Not reading noise file (no output directory).");
			return;
		}
		
		final Path noiseHistoryLocation =
			outputDir.resolve("medianNoiseHistory");
		
		final List<Path> list;
		Path sourceFile = null;
		
		if (module.useFileNoiseFile.getBooleanValue()) {
			// Look for the closest earlier noise file in the file_noise
			// directory
			final Path fileBasisDir =
				noiseHistoryLocation.resolve("file_noise");
			list =
				NoiseUtils.listNoiseFiles(fileBasisDir,
					NoiseUtils.surveyFilePredicate());
			// The choice is made from the configuration's time and is left null when no earlier
			// file qualifies.
			sourceFile =
				NoiseUtils.findClosestNoiseFileBefore(config.getTimeInMillis(), list);
		}
		
		if (module.useDayNoiseFile.getBooleanValue() && sourceFile == null) {
			final Path file =
				NoiseUtils.getDayNoiseFile(noiseHistoryLocation, config);
			// The day, survey and survey low paths are built by name, so they are used only if the
			// file is actually present.
			if (Files.exists(file)) {
				sourceFile = file;
			}
		}
		
		if (module.useSurveyNoiseFile.getBooleanValue() && sourceFile == null) {
			final Path file =
				NoiseUtils.getSurveyNoiseFile(noiseHistoryLocation);
			if (Files.exists(file)) {
				sourceFile = file;
			}
		}
		
		if (module.useSurveyLowNoiseFile.getBooleanValue() && sourceFile == null) {
			final Path file =
				NoiseUtils.getSurveyLowNoiseFile(noiseHistoryLocation);
			if (Files.exists(file)) {
				sourceFile = file;
			}
		}
		
		if (sourceFile != null) {
			applyNoiseFile(new PerChannelNoiseFile(sourceFile));
		}
	}
	
	/**
	 * Noise file channels are one-based, while the array is zero-based.
	 */
	private void applyNoiseFile(PerChannelNoiseFile noiseFile) {
		for (int ch = 0; ch < noiseLevels.length; ++ch) {
			noiseLevels[ch] = noiseFile.getNh(ch + 1);
		}
		noiseFileLoaded = true;
	}
	
	@Override
	protected void processPing(Ping ping) {
		if (!noiseFileLoaded) {
			// NQP0 channel numbers are one-based, and a later datagram for the same channel
			// replaces the earlier value.
			ping.getPingItems(Nqp0Datagram.class).forEach(nqp0 -> {
				final int channel = nqp0.getChannel();
				noiseLevels[channel - 1] = nqp0.getUpperLimit();
			});
		}
		
		ping.getNonNullChannelDatas().forEach(channelData -> {
			// Empty channels are left untouched; every other channel is swapped for the
			// EchoLineData built from its power data.
			if (channelData.getCount() > 0) {
				final ChannelData channelData2 =
					extractEchoLines(channelData.getPowerData());
				ping.remove(channelData);
				ping.add(channelData2);
			}
		});
	}
	
	private int getSampleCount() {
		return this.sampleCount;
	}
	
	private int getEchoSampleCount() {
		return this.echoSampleCount;
	}
	
	private ChannelData extractEchoLines(PowerData powerData) {
		final List<EchoLineData.EchoLine> echoLines = new ArrayList<>();
		
		final float[] noisePower = powerData.computeNoisePowerIndex();
		final float[] power = powerData.getSv();
		this.sampleCount += noisePower.length;
		
		// Estimate detection threshold and stoplevel using the noiseLevel
		final int channel = powerData.getChannel();
		// The channel must lie between 1 and the transducer count, or the array lookup throws.
		final float noiseLevel = noiseLevels[channel - 1];
		final float thresholdLevel =
			noiseLevel * module.detectionThresholdFactor.getFloatValue();
		final float stopLevel =
			noiseLevel * module.backstepLevelFactor.getFloatValue();
		
		for (int index = 0; index < noisePower.length; ++index) {
			// Negating the >= test also skips NaN samples.
			if (!(noisePower[index] >= thresholdLevel)) {
				continue;
			}
			// Echo line found
			int firstStop = 0;
			int secondStop = noisePower.length - 1;
			
			for (int findFirst = index - 1; findFirst >= 0; --findFirst) {
				if (noisePower[findFirst] < stopLevel) {
					firstStop = findFirst + 1;
					break;
				}
			}
			// Step forward from the hit to the first sample below stopLevel; that index is the
			// exclusive end passed to copyOfRange.
			for (int findSecond = index; findSecond < noisePower.length; ++findSecond) {
				if (noisePower[findSecond] < stopLevel) {
					secondStop = findSecond;
					break;
				}
			}
			
			// Example: stopLevel is met at 10 going back and at 40 going forward, giving firstStop
			// 11, secondStop 40 and length 29, which is kept under the default minimum of 20.
			final int length = secondStop - firstStop;
			if (length >= module.minLineLength.getIntValue()) {
				this.echoSampleCount += length;
				// The stored samples come from getSv, starting at firstStop; the noise index is
				// used only for detection.
				echoLines.add(new EchoLineData.EchoLine(firstStop,
					Arrays.copyOfRange(power, firstStop, secondStop), null));
			}
			
			// The loop's increment then resumes scanning just past secondStop, so samples that
			// already belong to a line are not rescanned.
			index = secondStop;
		}
		
		return new EchoLineData(powerData, echoLines);
	}
}
