package no.torteno.promus.bottomdetect;

import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.tools.math.GeometryUtils;
import no.torteno.tools.math.linalg.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Apply multiple tests to estimate the bottom of a ping.
 */
final class BottomEstimator {

	private final float svThreshold;
	private final float initialDepthGuess;
	private final double lowerRatio;
	private final double upperRatio;
	private final float stabilityMeasure;
	private final PeakFinder peakFinder;

	/**
	 * Create the BottomEstimator.
	 *
	 * @param svThresholdDb log-sv-threshold for detecting echos that may be the
	 * bottom.
	 * @param initialDepth an initial estimate for the bottom depth, used for
	 * calculating the expected pulse length.
	 * @param ratioTolerance the fraction laxer allowed when testing if the
	 * pulse is shorter/longer than expected.
	 * @param stability max-change-fraction in running integration of
	 * sv values to be considered stable.
	 * @param minRange minimum range, in meters, that will be searched for the
	 * bottom.
	 */
	BottomEstimator(final float svThresholdDb,
					final float initialDepth,
					final float ratioTolerance,
					final float stability,
					final float minRange) {
		// The dB threshold is converted once to linear sv, for comparison with the sample values.
		this.svThreshold = PowerData.logSvToSv(svThresholdDb);
		this.initialDepthGuess = initialDepth;
		// A tolerance of 0.2 accepts spreads strictly between 0.8 and 1.2 times the expected
		// width.
		this.lowerRatio = 1 - ratioTolerance;
		this.upperRatio = 1 + ratioTolerance;
		this.stabilityMeasure = stability;
		// One PeakFinder is reused for every call. estimate reads the peaks its own findPeaks call
		// left.
		this.peakFinder = new PeakFinder(minRange);
	}

	/**
	 * Try to detect bottom in the given ping.
	 *
	 * Finds the largest peak above the sv threshold in each segment of the
	 * power data, ignoring the samples in the min-range.
	 * <p>
	 * For each peak with a stable echo, the spread of the echo is compared
	 * with the expected pulse width. The depth of the echo whose spread is
	 * within the allowed deviation and closest to the expected width is used.
	 *
	 * @param powerData the power data to test.
	 * @param angleRad the beam angle in radians.
	 * @param azimuthRad the beam azimuth in radians.
	 *
	 * @return a detected bottom point or null.
	 */
	@SuppressWarnings("PackageVisibleField")
	@Nullable
	BottomPoint estimate(final PowerData powerData, final float angleRad, final float azimuthRad) {
		// Search window in samples: the expected width at the initial depth guess over the sample
		// distance, clamped to 50..500. For example, 2 m / 0.02 m gives 100.
		final int searchBins = Math.clamp((int) (expectedPulseWidth(initialDepthGuess, angleRad, powerData) / powerData.getSampleDistance()), 50, 500);
		peakFinder.findPeaks(powerData, searchBins, svThreshold);
		float bestDepth = 0;
		float bestRelDiff = -1;
		for (var peak : peakFinder.peaks) {
			DepthEstimate depthEstimate = StableEchoDetector.detectStableBottom(powerData, peak, stabilityMeasure);
			if (depthEstimate != null && depthEstimate.spread() > 0) {
				// Recomputed at the peak's vertical depth, which is slant range * cos(angle).
				final var expectedPulseWidth = expectedPulseWidth((float) (powerData.getSampleDepth(peak) * Math.cos(angleRad)),
																  angleRad, powerData);
				// Picks the peak whose spread is closest to expected in relative terms. On a tie,
				// the earlier peak stays.
				if (depthEstimate.spread() > expectedPulseWidth * lowerRatio && depthEstimate.spread() < expectedPulseWidth * upperRatio && (bestRelDiff < 0 || Math.abs(depthEstimate.spread() - expectedPulseWidth) / expectedPulseWidth < bestRelDiff)) {
					bestRelDiff = Math.abs(depthEstimate.spread() - expectedPulseWidth) / expectedPulseWidth;
					bestDepth = depthEstimate.depth();
				}
			}
		}

		// A depth of 0 means no peak passed, so null is returned.
		if (bestDepth > 0) {
			final var bottomPoint = GeometryUtils.sphericalToCartesian(bestDepth, azimuthRad, angleRad);
			return new BottomPoint(bottomPoint.x(), bottomPoint.y(), bottomPoint.z(), bestDepth);
		} else {
			return null;
		}
	}

	/**
	 * Estimate the expected pulse width: the spread of a 3 degree beam at the
	 * given range and angle plus the pulse length in meters.
	 */
	private static float expectedPulseWidth(double slantRange, double angle, PowerData powerData) {
		// The beam spread uses tan(3 degrees) * (range / cos a) * tan a. Signs change with a,
		// hence the abs below.
		final var a = (float) (Math.PI - angle);
		final var b = (float) Math.toRadians(3.0);
		final var cosA = Math.cos(a);
		final var tanA = Math.tan(a);
		final var tanB = Math.tan(b);
		final var distFromEcho = (float) (tanB * (slantRange / cosA)) * (float) tanA;
		// Pulse duration over sample interval is the pulse length in samples. For example, 1 ms /
		// 0.1 ms at 0.02 m gives 0.2 m.
		final var pulseWidthMeters = powerData.getSampleDistance() * (powerData.getPulseDuration() / powerData.getSampleInterval());
		return Math.abs(distFromEcho) + pulseWidthMeters;
	}
}
