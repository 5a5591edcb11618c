package no.torteno.promus.bottomdetect;

import no.torteno.korona.data.ping.items.channel.PowerData;

import org.jspecify.annotations.Nullable;

/**
 * Detect stable echo-peaks.
 */
final class StableEchoDetector {

	private static final int STABILITY_STEPS = 5;  // the number of integration steps compared

	private StableEchoDetector() {
		super();
	}

	/**
	 * Detect echos based on whether the running integration of sv values
	 * around the peak stays stable.
	 *
	 * @param powerData the power data to check.
	 * @param peakRange the range index for peak value.
	 * @param stabilityMeasure max-change-fraction in running integration of
	 * sv values to be considered stable.
	 *
	 * @return the estimated depth and spread of the echo, or null if the
	 * integration never became stable.
	 */
	@Nullable
	static DepthEstimate detectStableBottom(PowerData powerData, int peakRange, float stabilityMeasure) {
		// Integrate symmetrically outwards from the peak until
		//     abs(i[k-STABILITY_STEPS] - i[k]) / i[k] < stabilityMeasure
		int updateStatus = 0;
		int k;
		int i;
		int j;
		int jMax = powerData.getCount();
		float[] ddata = powerData.getSv();
		float intlSvSum = ddata[peakRange];
		double depthTimesSvIntegral = ddata[peakRange] * powerData.getSampleDepth(peakRange);
		double depthTimesSvIntegralPartial;
		float svIntegral;
		float[] integrationResult;
		float sumContributionWithRangeFactors;
		// 1. create an integration array for the values in and around the peak.

		integrationResult = new float[powerData.getCount() / 2];
		integrationResult[0] = intlSvSum;
		i = 1;
		// Stops at the first stable step or when either side reaches the data edge. Because of k >
		// 0, sample 0 is never included.
		for (k = peakRange - i,
			 j = peakRange + i;
			 updateStatus == 0 && j < jMax && k > 0;
			 j = peakRange + i, k = peakRange - i) {
			svIntegral = ddata[j];
			intlSvSum += svIntegral;
			// Sum of range * sv-power
			depthTimesSvIntegralPartial = ddata[j] * powerData.getSampleDepth(j);
			depthTimesSvIntegral += depthTimesSvIntegralPartial;
			svIntegral = ddata[k];
			intlSvSum += svIntegral;
			// Sum of range * sv-power
			depthTimesSvIntegralPartial = ddata[k] * powerData.getSampleDepth(k);
			depthTimesSvIntegral += depthTimesSvIntegralPartial;
			integrationResult[i] = intlSvSum;
			// With STABILITY_STEPS = 5 the first check is at i = 6, against i = 1. For example,
			// sums 95 and 100 give a change of 0.05, which is stable when stabilityMeasure is 0.1.
			if (i > STABILITY_STEPS) {
				sumContributionWithRangeFactors = Math.abs(integrationResult[i - STABILITY_STEPS] - integrationResult[i]) / integrationResult[i];
				if (sumContributionWithRangeFactors < stabilityMeasure) {
					updateStatus = 1;
				}
			}
			// This runs after the stable step too, so after the loop i is one past the last filled
			// entry, and the variance loop (l < i) covers exactly the integrated samples.
			i++;
		}
		// If the integration became stable, compute mean depth and spread:
		if (updateStatus != 0) {
			float meanRange;
			// The Sv-weighted mean depth. For example, Sv 1, 2, 1 at depths 9, 10, 11 gives 10.
			meanRange = (float) (depthTimesSvIntegral / intlSvSum);
			double variance = 0;
			float distFromEcho;
			for (int l = 1; l < i; l++) {
				sumContributionWithRangeFactors = ddata[peakRange + l] * (distFromEcho = powerData.getSampleDepth(peakRange + l) - meanRange) * distFromEcho;
				variance += sumContributionWithRangeFactors;
				sumContributionWithRangeFactors = ddata[peakRange - l] * (distFromEcho = powerData.getSampleDepth(peakRange - l) - meanRange) * distFromEcho;
				variance += sumContributionWithRangeFactors;
			}

			// Twice the Sv-weighted standard deviation. For the example above the variance is 2/4
			// = 0.5, so the spread is about 1.41.
			float spread = (float) (2.0F * Math.sqrt(variance / intlSvSum));
			return new DepthEstimate(meanRange, spread);
		} else {
			// Also reached when the peak lies within STABILITY_STEPS samples of either end of the
			// data.
			return null;
		}
	}
}
