package no.torteno.promus.bottomdetect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import no.torteno.korona.data.ping.items.channel.PowerData;

import org.junit.jupiter.api.Test;

/**
 * The bottom rules of a beam 45 degrees down: the bottom is a stable echo above the threshold whose spread in range
 * (twice its Sv-weighted deviation) is within 10 % of the footprint of a 3 degree beam plus the pulse length; at
 * 84.85 m that is 0.0524 * 84.85 m + 0.38 m = 4.83 m.
 */
class BottomDetectionRulesTest {

	/**
	 * 135 degrees from up is 45 degrees below the horizontal, so a range of 84.85 m lies 60 m down
	 * (84.85 × cos 135° = -60).
	 */
	private static final float DOWN_45 = (float) Math.toRadians(135);

	/** A beam of 9.6 cm samples with a Gaussian echo at 84.85 m of the given deviation (m) and peak (dB). */
	private static PowerData echo(double sigma, double peakDb) {
		var data = new PowerData(0);
		data.setChannel(1);
		data.setSoundVelocity(1500f);
		data.setSampleInterval(0.000128f);
		data.setPulseDuration(0.000512f);
		float[] logSv = new float[2000];
		for (int i = 0; i < logSv.length; i++) {
			// Sample i lies at i × 0.096 m, half of the 1500 m/s × 0.128 ms travelled in one
			// sample interval.
			double d = (i * 0.096 - 84.85) / sigma;
			logSv[i] = (float) Math.max(-100, peakDb + 10 * Math.log10(Math.exp(-d * d / 2)));
		}
		data.setLogSv(logSv);
		return data;
	}

	private static BottomEstimator estimator() {
		return new BottomEstimator(-40f, 160f, 0.1f, 0.03f, 10f);
	}

	@Test
	void anEchoAsWideAsTheFootprintIsTheBottom() {
		BottomPoint bottom = estimator().estimate(echo(2.8, -20), DOWN_45, 0f);
		assertEquals(84.85f, bottom.getDepth(), 0.01f);
		assertEquals(-60f, bottom.getZ(), 0.01f);
	}

	@Test
	void narrowerWiderAndWeakerEchoesAreNot() {
		assertNull(estimator().estimate(echo(0.2, -20), DOWN_45, 0f), "a fish");
		assertNull(estimator().estimate(echo(6, -20), DOWN_45, 0f), "a layer");
		assertNull(estimator().estimate(echo(2.8, -50), DOWN_45, 0f), "below the -40 dB threshold");
	}

	@Test
	void theSpreadOfAStableEchoIsTwiceItsDeviationWithinTheIntegratedSamples() {
		// Sample 884 is the peak (84.85 / 0.096 ≈ 883.9), and a deviation of 1 m gives a spread of
		// 2 m.
		DepthEstimate estimate = StableEchoDetector.detectStableBottom(echo(1, -20), 884, 0.03f);
		assertEquals(84.85f, estimate.depth(), 0.01f);
		assertEquals(2f, estimate.spread(), 0.1f);
	}
}
