package no.torteno.korona.computation.noise;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;

import org.jspecify.annotations.Nullable;

/**
 * The noise history of a survey, in a folder: noise files of single data files (file_noise, named by the
 * UTC start time of the file), of days (day_noise, named by the UTC date), and of the survey.
 */
public final class NoiseUtils {
	private static final String EXTENSION = ".noise";
	private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

	private NoiseUtils() {
	}

	/** The noise files in a folder that the predicate accepts, sorted; none if there is no folder. */
	public static List<Path> listNoiseFiles(Path dir, Predicate<Path> predicate) {
		if (!Files.isDirectory(dir)) {
			return List.of();
		}
		try (Stream<Path> files = Files.list(dir)) {
			return files.filter(predicate).sorted().toList();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Accepts the noise files named by a time. */
	public static Predicate<Path> surveyFilePredicate() {
		return p -> fileTime(p) != null;
	}

	/** The noise file of the latest time at or before a time (ms since 1970); null if none. */
	public static @Nullable Path findClosestNoiseFileBefore(long millis, List<Path> files) {
		Path best = null;
		long bestTime = Long.MIN_VALUE;
		for (Path file : files) {
			Long time = fileTime(file);
			if (time != null && time <= millis && time > bestTime) {
				best = file;
				bestTime = time;
			}
		}
		return best;
	}

	private static @Nullable Long fileTime(Path file) {
		String name = file.getFileName().toString();
		if (!name.endsWith(EXTENSION)) {
			return null;
		}
		try {
			return LocalDateTime.parse(name.substring(0, name.length() - EXTENSION.length()), FILE_TIME).toInstant(ZoneOffset.UTC)
					.toEpochMilli();
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	/**
	 * The noise of a channel: its samples split into blocks of equal length, the median of the blocks' mean linear
	 * noise power ({@link PowerData#computeNoisePowerIndex()}).
	 */
	public static float medianNoise(PowerData data, int blockCount) {
		float[] power = data.computeNoisePowerIndex();
		int length = power.length / blockCount;
		double[] means = new double[blockCount];
		for (int b = 0; b < blockCount; b++) {
			for (int i = b * length; i < (b + 1) * length; i++) {
				means[b] += power[i] / length;
			}
		}
		Arrays.sort(means);
		return (float) means[blockCount / 2];
	}

	/** The noise file of a data file, in the file_noise folder of the history folder. */
	public static Path getFileNoiseFile(Path dir, RawFileConfiguration config) {
		return dir.resolve("file_noise").resolve(FILE_TIME.format(config.getInstant().atOffset(ZoneOffset.UTC)) + EXTENSION);
	}

	/** The noise file of the day of a data file. */
	public static Path getDayNoiseFile(Path dir, RawFileConfiguration config) {
		return dir.resolve("day_noise").resolve(DAY.format(config.getInstant().atOffset(ZoneOffset.UTC)) + EXTENSION);
	}

	/** The noise file of the survey. */
	public static Path getSurveyNoiseFile(Path dir) {
		return dir.resolve("survey" + EXTENSION);
	}

	/** The noise file of the survey's lowest noise. */
	public static Path getSurveyLowNoiseFile(Path dir) {
		return dir.resolve("survey_low" + EXTENSION);
	}
}
