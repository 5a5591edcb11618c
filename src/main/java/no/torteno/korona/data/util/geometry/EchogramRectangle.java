package no.torteno.korona.data.util.geometry;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.tools.range.FloatRange;

/**
 * A rectangle drawn in an echogram: from {@code begin} to {@code end} along its horizontal axis
 * ({@code mapping}), and a depth range (m).
 */
public record EchogramRectangle(double begin, double end, PingMapping mapping, FloatRange depthRange) {

	/** Whether the box has pings of the set and depths inside the rectangle. */
	public boolean intersectsBoundingBox(BoundingBox box, DataFileSet dataFileSet) {
		if (dataFileSet.isEmpty() || !depthRange.intersects(box.depthRange())) {
			return false;
		}
		PingRange pings = PingRange.of(dataFileSet.getContainingPingIndex(Math.min(begin, end), mapping),
				dataFileSet.nextOrSame(dataFileSet.getContainingPingIndex(Math.max(begin, end), mapping)));
		return pings.intersects(box.pingRange());
	}
}
