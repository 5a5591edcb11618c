package no.torteno.korona.computation.convolution;

/**
 * The weights of a smoothing kernel by distance (m) from its centre: "gaussian" (the width is the full
 * width at half maximum), "box" (the width is the whole width) or "triangle" (the width is the half width).
 */
public record ConvolutionKernel(String type, float width) {

	/** The distance beyond which the weight is 0. */
	public float radius() {
		return switch (type) {
			case "gaussian" -> 3f * sigma();
			case "box" -> width / 2f;
			default -> width;
		};
	}

	private float sigma() {
		return width / 2.3548f;
	}

	public float weight(float distance) {
		float d = Math.abs(distance);
		return switch (type) {
			case "gaussian" -> (float) Math.exp(-0.5 * d * d / (sigma() * sigma()));
			case "box" -> d <= width / 2f ? 1f : 0f;
			default -> Math.max(0f, 1f - d / width);
		};
	}
}
