package no.torteno.promus.bottomdetect;

import java.util.HashSet;
import java.util.Set;

import no.torteno.korona.data.ping.items.channel.PowerData;

/**
 * Finds the largest local maximum above a threshold in each segment of the
 * power data.
 */
final class PeakFinder {

	/**
	 * The sample indices of the peaks found.
	 */
	final Set<Integer> peaks = new HashSet<>();
	/**
	 * Distance in meters. collectPeaks turns it into the first sample index.
	 */
	private final float minRange;

	/**
	 * Create the PeakFinder.
	 *
	 * @param minRange minimum range, in meters, that will be searched for the
	 * bottom.
	 */
	PeakFinder(final float minRange) {
		this.minRange = minRange;
	}

	/**
	 * Find the largest peak in each segment of the power data.
	 *
	 * @param powers the echo power to check bottom detection in.
	 * @param searchBins the number of samples in each segment.
	 * @param svThresholdDb sv threshold for detecting echos that may be the
	 * bottom.
	 */
	@SuppressWarnings("PackageVisibleField")
	final void findPeaks(final PowerData powers,
						 final int searchBins,
						 final float svThresholdDb) {
		// The set is reused between calls, so it is cleared first to stop earlier peaks from
		// carrying over.
		peaks.clear();
		collectPeaks(powers, searchBins, svThresholdDb);
	}

	/**
	 * Find the largest local maximum above the sv threshold.
	 *
	 * @param powers the ranges to consider.
	 * @param fromRange range start range index.
	 * @param toRange range end range index.
	 * @param minSvThreshold the threshold that the peak value must exceed.
	 *
	 * @return index of the biggest value or -1 if none passes the test.
	 */
	private static int findPeak(final PowerData powers,
								final int fromRange,
								final int toRange,
								final float minSvThreshold) {
		int peakRange = -1;
		// Segments spanning 3 samples or fewer yield -1. Both segment endpoints and the last array
		// sample are excluded, which keeps isLocalMaximum's neighbour indices in bounds.
		if (toRange - fromRange > 3) {
			float max = Float.NEGATIVE_INFINITY;
			float[] svRow = powers.getSv();
			// the echogram values
			for (int range = fromRange + 1;
				 range < toRange - 1 && range < svRow.length - 1;
				 range++) {
				// Comparisons are strict: a flat top is never a peak, and for equal peaks the
				// earlier sample wins.
				if (svRow[range] > minSvThreshold && svRow[range] > max && isLocalMaximum(svRow, range)) {
					max = svRow[range];
					peakRange = range;
				}
			}
		}
		return peakRange;
	}

	/**
	 * Check if the range is a local maximum. Both the range before and after
	 * must have lower values.
	 *
	 * @param svData row of echo sv values to analyze.
	 * @param range the index to check.
	 * @return true if the value at range is a local maximum.
	 */
	@SuppressWarnings("AssertWithSideEffects")
	private static boolean isLocalMaximum(final float[] svData,
										  final int range) {
		assert range > 0 && range < svData.length - 1 : range;
		return svData[range - 1] < svData[range] && svData[range + 1] < svData[range];
	}

	/**
	 * Fill the peaks set by finding peaks in all segments of the power data
	 * beyond minRange and above the sv threshold.
	 *
	 * @param powerData the power data to look through.
	 * @param searchBins the number of samples in each segment.
	 * @param logSvThreshold the sv threshold that peaks must exceed.
	 */
	private void collectPeaks(PowerData powerData, int searchBins, float logSvThreshold) {
		// searchBins must be at least 2, because a value of 1 gives a step of 0. Example: minRange
		// 10 m with 0.2 m sample distance starts at sample 50. With searchBins 10 the segments are
		// [50,60), [59,69), and so on.
		for (int firstRange = (int) (minRange / powerData.getSampleDistance());
			 firstRange < powerData.getCount();
			 firstRange += searchBins - 1) {

			// The segment end is clipped to the sample count.
			int candidatePeak = findPeak(powerData, firstRange, Math.min(powerData.getCount(), (firstRange + searchBins)), logSvThreshold);
			// -1 means no sample passed. A peak found by two segments is stored once.
			if (candidatePeak > 0) {
				peaks.add(candidatePeak);
			}
		}
	}
}
