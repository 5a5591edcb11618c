package no.torteno.korona.color;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The built-in colour scales, and colour scales read from resources. */
public final class Colormaps {
	/** The EK500 echogram scale: grey, blues, greens, yellows, oranges, reds. */
	public static final Colormap EK500 = new Colormap("EK500", new int[] { 0xffffff, 0x9f9f9f, 0x5f5f5f, 0x0000ff, 0x00007f,
			0x00bf00, 0x007f00, 0xffff00, 0xff7f00, 0xff00bf, 0xff0000, 0xa6533c, 0x783c28 });
	public static final Colormap GRAY = new Colormap("Gray", new int[] { 0x000000, 0xffffff });

	private Colormaps() {
	}

	/** The built-in scales. */
	public static List<Colormap> getDefaults() {
		return List.of(EK500, GRAY);
	}

	/**
	 * Reads a colour scale from a class path resource of one colour a line, as three integers (red, green,
	 * blue, 0–255) separated by spaces, tabs or commas; empty lines and lines starting with # are skipped.
	 */
	public static Colormap parseLinearColormap(String name, String resource) {
		InputStream in = Colormaps.class.getClassLoader().getResourceAsStream(resource);
		if (in == null) {
			throw new IllegalArgumentException("No colour map resource " + resource);
		}
		List<Integer> colors = new ArrayList<>();
		try (var reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line; (line = reader.readLine()) != null;) {
				line = line.strip();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] rgb = line.split("[\\s,]+");
				colors.add(Integer.parseInt(rgb[0]) << 16 | Integer.parseInt(rgb[1]) << 8 | Integer.parseInt(rgb[2]));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return new Colormap(name, colors.stream().mapToInt(Integer::intValue).toArray());
	}
}
