package no.torteno.korona.data.ping;

import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * The vessel log of a segment wraps at {@code wrapDistance} nautical miles; a distance below
 * {@code minimumDistance} is read as one wrap further on.
 */
public record WrapAround(double wrapDistance, double minimumDistance) {

	/** The distance corrected for a wrap of the log. */
	public double correct(double distance) {
		return distance < minimumDistance ? distance + wrapDistance : distance;
	}

	/** The wrap of the log in the distances of {@code indices}: a drop of more than half the largest distance. */
	public static @Nullable WrapAround detect(List<? extends PingIndex> indices) {
		double max = 0;
		for (int i = 0; i < indices.size(); i++) {
			double d = indices.get(i).getVesselDistance();
			if (i > 0 && d < max / 2) {
				return new WrapAround(max, indices.getFirst().getVesselDistance());
			}
			max = Math.max(max, d);
		}
		return null;
	}
}
