package no.torteno.korona.util.masking;

/**
 * Morphological erosion and dilation along a beam of the inside samples of a {@link FullBeamMask}; samples
 * beyond the ends of the beam do not count.
 */
public final class BeamMaskErodeDilate {
	private BeamMaskErodeDilate() {
	}

	/** A mask whose inside samples are those whose every neighbour within the width is inside. */
	public static FullBeamMask erode(FullBeamMask mask, int width) {
		return filter(mask, width, true);
	}

	/** A mask whose inside samples are those with any neighbour within the width inside. */
	public static FullBeamMask dilate(FullBeamMask mask, int width) {
		return filter(mask, width, false);
	}

	private static FullBeamMask filter(FullBeamMask mask, int width, boolean all) {
		int n = mask.size();
		var result = new FullBeamMask(n);
		for (int s = 0; s < n; s++) {
			boolean inside = all;
			for (int k = Math.max(0, s - width); k <= Math.min(n - 1, s + width); k++) {
				if (mask.isInside(k) != all) {
					inside = !all;
					break;
				}
			}
			if (inside) {
				result.setInside(s);
			} else {
				result.setOutside(s);
			}
		}
		return result;
	}
}
