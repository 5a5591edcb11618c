package no.torteno.korona.util.echogram;

import java.util.List;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;

import org.jspecify.annotations.Nullable;

/**
 * The horizontal axis of an echogram: the pings of a ping range side by side over a width in pixels,
 * each ping one column of equal width; times between pings map between their columns.
 */
public final class EchogramPingSettings {
	private final PingRange pingRange;
	private final List<PingIndex> pings;
	private final int width;

	/** @param pings the pings of the range, in time order */
	public EchogramPingSettings(PingRange pingRange, List<PingIndex> pings, int width) {
		this.pingRange = pingRange;
		this.pings = pings;
		this.width = width;
	}

	public PingRange getPingRange() {
		return pingRange;
	}

	/** The width in pixels. */
	public int getWidth() {
		return width;
	}

	private float columnWidth() {
		return pings.isEmpty() ? 1f : (float) width / pings.size();
	}

	/** The left edge of the ping's column. */
	public float pingIndexToX(PingIndex pingIndex) {
		return ntDateToX(pingIndex.getNTDate());
	}

	/** The pixel column of the ping. */
	public int pingIndexToXIndex(PingIndex pingIndex) {
		return (int) Math.floor(pingIndexToX(pingIndex));
	}

	/** The ping whose column is nearest to the x position; null if there are no pings. */
	public @Nullable PingIndex xToClosestPingIndex(float x) {
		if (pings.isEmpty()) {
			return null;
		}
		int i = (int) Math.floor(x / columnWidth());
		return pings.get(Math.clamp(i, 0, pings.size() - 1));
	}

	/** The x position of a time (NT date), between the columns of the pings before and after it. */
	public float ntDateToX(long ntDate) {
		if (pings.isEmpty()) {
			return 0f;
		}
		int lo = 0;
		int hi = pings.size() - 1;
		while (lo < hi) {
			int mid = (lo + hi + 1) >>> 1;
			if (pings.get(mid).getNTDate() <= ntDate) {
				lo = mid;
			} else {
				hi = mid - 1;
			}
		}
		// Interpolate along the interval from ping lo to the next (or, before the first ping and at the last, the nearest interval)
		int a = pings.size() == 1 ? 0 : Math.min(lo, pings.size() - 2);
		int b = Math.min(a + 1, pings.size() - 1);
		long ta = pings.get(a).getNTDate();
		long tb = pings.get(b).getNTDate();
		double index = tb == ta ? a : a + (double) (ntDate - ta) / (tb - ta);
		return (float) (index * columnWidth());
	}

	/** The time (NT date) at an x position, the inverse of {@link #ntDateToX(long)}. */
	public long xToNTDate(float x) {
		if (pings.isEmpty()) {
			return 0L;
		}
		double index = x / columnWidth();
		int a = pings.size() == 1 ? 0 : Math.clamp((long) Math.floor(index), 0, pings.size() - 2);
		int b = Math.min(a + 1, pings.size() - 1);
		long ta = pings.get(a).getNTDate();
		long tb = pings.get(b).getNTDate();
		return ta + Math.round((index - a) * (tb - ta));
	}

	/** The x position of a time in milliseconds since 1970. */
	public float millisToX(long millis) {
		// NT dates count 100 ns from 1601-01-01
		return ntDateToX((millis + 11_644_473_600_000L) * 10_000L);
	}
}
