package no.torteno.korona.color;

/** A named colour scale: colours from its low end (fraction 0) to its high end (fraction 1), blended linearly between them. */
public final class Colormap {
	private final String name;
	private final int[] colors;

	/** @param colors RGB colours (0xRRGGBB), at least one, spread evenly over the scale */
	public Colormap(String name, int[] colors) {
		this.name = name;
		this.colors = colors.clone();
	}

	/** The RGB colour (0xRRGGBB) at a fraction of the scale, clamped to 0..1. */
	public int getRGB(float fraction) {
		if (colors.length == 1 || !(fraction > 0f)) {
			return colors[0];
		}
		float position = Math.min(fraction, 1f) * (colors.length - 1);
		int i = Math.min((int) position, colors.length - 2);
		float t = position - i;
		int a = colors[i];
		int b = colors[i + 1];
		int rgb = 0;
		for (int shift = 0; shift <= 16; shift += 8) {
			int ca = a >> shift & 0xff;
			int cb = b >> shift & 0xff;
			rgb |= Math.round(ca + (cb - ca) * t) << shift;
		}
		return rgb;
	}

	@Override
	public String toString() {
		return name;
	}
}
