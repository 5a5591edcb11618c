package no.torteno.korona.computation.noise;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** A noise file: the noise level (linear noise power) of each channel, a line "channel level" each. */
public final class PerChannelNoiseFile {
	private final Map<Integer, Float> levels = new TreeMap<>();

	public PerChannelNoiseFile(Path file) {
		try {
			for (String line : Files.readAllLines(file)) {
				String[] parts = line.strip().split("\\s+");
				if (parts.length == 2) {
					levels.put(Integer.parseInt(parts[0]), Float.parseFloat(parts[1]));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Writes the levels of channels 1, 2… to a noise file. */
	public static void write(Path file, float[] levels) throws IOException {
		List<String> lines = new ArrayList<>();
		for (int c = 0; c < levels.length; c++) {
			lines.add((c + 1) + " " + levels[c]);
		}
		Files.createDirectories(file.getParent());
		Files.write(file, lines);
	}

	/** The noise level of a channel; NaN if the file has none. */
	public float getNh(int channel) {
		return levels.getOrDefault(channel, Float.NaN);
	}
}
