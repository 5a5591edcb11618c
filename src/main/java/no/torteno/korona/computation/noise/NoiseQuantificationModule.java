package no.torteno.korona.computation.noise;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import java.util.function.Function;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.data.datagrams.Nqp0Datagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.korona.data.ping.items.channel.PowerData;

import org.jspecify.annotations.Nullable;

/**
 * Measures each channel's noise beyond its bottom range (per the plugins' range functions) into NQP0 datagrams,
 * and after the last ping writes the median levels to the file's noise file in the output's noise history.
 */
public final class NoiseQuantificationModule extends SimplePingModule {
	private static final List<Function<PingConfiguration, @Nullable BiFunction<Ping, Integer, RangeValues>>> rangeFunctions = new CopyOnWriteArrayList<>();

	/**
	 * Adds a function that gives, for a ping configuration that a plugin knows, the maker of the range values of
	 * a channel of a ping; null for other configurations.
	 */
	public static void addRangeFunction(Function<PingConfiguration, @Nullable BiFunction<Ping, Integer, RangeValues>> function) {
		rangeFunctions.add(function);
	}

	private static @Nullable BiFunction<Ping, Integer, RangeValues> rangeValuesOf(PingConfiguration configuration) {
		for (var function : rangeFunctions) {
			var values = function.apply(configuration);
			if (values != null) {
				return values;
			}
		}
		return null;
	}

	@Override
	public SimplePingModuleComputation createComputation(ComputationContext context, PingSource source) {
		var rangeValues = rangeValuesOf(source.getPingConfiguration());
		var configuration = source.getPingConfiguration().getRawFileConfiguration();
		List<List<Float>> levels = new ArrayList<>();
		return new SimplePingModuleComputation(this, context, source) {
			@Override
			protected void processPing(Ping ping) {
				ping.getNonNullPowerDatas().forEach(pd -> {
					float start = rangeValues != null ? rangeValues.apply(ping, pd.getChannel()).getChannelBottomRange() : 0.9f * pd.getMaxRange();
					float[] noise = noiseSamples(pd, start);
					if (noise.length > 0) {
						float median = noise[noise.length / 2];
						double mean = Arrays.stream(toDoubles(noise)).average().orElse(0);
						double spread = Math.sqrt(Arrays.stream(toDoubles(noise)).map(v -> (v - mean) * (v - mean)).average().orElse(0));
						ping.add(new Nqp0Datagram(ping.getNTDate(), (short) pd.getChannel(), start, median, (float) spread));
						while (levels.size() < pd.getChannel()) {
							levels.add(new ArrayList<>());
						}
						levels.get(pd.getChannel() - 1).add(median);
					}
				});
			}

			@Override
			protected void endOfInput() {
				Path dir = context.getAssociatedKoronaDirectory();
				if (dir == null || levels.isEmpty()) {
					return;
				}
				float[] medians = new float[levels.size()];
				for (int c = 0; c < medians.length; c++) {
					List<Float> l = levels.get(c).stream().sorted().toList();
					medians[c] = l.isEmpty() ? Float.NaN : l.get(l.size() / 2);
				}
				try {
					PerChannelNoiseFile.write(NoiseUtils.getFileNoiseFile(dir.resolve("medianNoiseHistory"), configuration), medians);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		};
	}

	/** The linear noise power ({@link PowerData#computeNoisePowerIndex()}) of the samples from a range on, sorted. */
	private static float[] noiseSamples(PowerData pd, float start) {
		float[] power = pd.computeNoisePowerIndex();
		int first = Math.max(0, pd.rangeToContainingSampleIndex(start));
		float[] noise = first < power.length ? Arrays.copyOfRange(power, first, power.length) : new float[0];
		Arrays.sort(noise);
		return noise;
	}

	private static double[] toDoubles(float[] values) {
		double[] result = new double[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = values[i];
		}
		return result;
	}
}
