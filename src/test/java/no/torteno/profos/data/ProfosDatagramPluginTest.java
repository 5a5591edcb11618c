package no.torteno.profos.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import no.torteno.korona.data.datagrams.Raw1Datagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.util.NoticeHandler;
import no.torteno.profos.ProfosTestData;
import no.torteno.raw1.channel.Raw1ChannelData;
import no.torteno.tools.concurrent.AsyncHandle;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The PROFOS datagram plugin turns RAW1 datagrams into channel data with calibrated Sv. */
class ProfosDatagramPluginTest {

	/**
	 * Formats from ProfosDatagramPlugins put the PROFOS hook on the static
	 * Raw1Datagram.toPingItem. Taking it off here keeps later test classes in the run getting RAW1
	 * datagrams, not channel data.
	 */
	@AfterAll
	static void removeHook() {
		ProfosDatagramPlugins.removeHook();
	}

	/**
	 * Expected Sv at a sample spacing of 0.15 m. At sample 0 the range term is minus infinity and
	 * Math.max makes it 0, so sv(g, e, 0) = 20·log10(100) − constant = 40 − constant. Sample 5
	 * (0.75 m) is clamped the same way, while sample 29 (4.35 m) adds about 12.8 dB.
	 */
	private static double sv(double gain, double equivalentBeamAngle, int sample) {
		double lambda = 1500 / 26000.0;
		double constant = 10 * Math.log10(2000 * lambda * lambda * 1500 * 0.002 / (32 * Math.PI * Math.PI)) + gain
				+ 40 * Math.log10(Math.cos(Math.toRadians(10))) + equivalentBeamAngle;
		double r = sample * 0.15;
		return 20 * Math.log10(100) + Math.max(0, 20 * Math.log10(r) + 2 * 0.004 * r) - constant;
	}

	@Test
	void raw1DatagramsBecomeChannelDataWithCalibratedSv(@TempDir Path dir) throws Exception {
		var service = new ProfosDatagramService();
		assertFalse(service.canBeUsed(), "no licence is stored");
		var formats = ProfosDatagramPlugins.formats();
		Path file = ProfosTestData.raw1File(dir.resolve("raw1.raw"), 2, 100f);
		// profosRo 0 replaces the 3 m default, so datagram sample i stays at index i and the sv
		// helper's ranges match.
		ProfosTestData.calibration(dir, "<type name=\"omni\"><entry><default><profosRo>0</profosRo></default>"
				+ "<channel number=\"1\"><gain>25</gain><equivalentBeamAngle>-21</equivalentBeamAngle></channel></entry></type>");

		try (var data = formats.getSegmentHandle(file).createSegmentData(NoticeHandler.ignore(), new AsyncHandle())) {
			Ping ping = data.loadPing(data.getPingIndices().getFirst(), new AsyncHandle());
			assertEquals(0, ping.getPingItems(Raw1Datagram.class).count());
			assertEquals(4, ping.getPingItems(Raw1ChannelData.class).count());
			// Channel 1 takes gain and equivalent beam angle from the calibration file, channel 2 from its datagram
			float[] calibrated = ping.getPowerData(1).getLogSv();
			float[] uncalibrated = ping.getPowerData(2).getLogSv();
			for (int i : new int[] {5, 29}) {
				assertEquals(sv(25, -21, i), calibrated[i], 1e-3);
				// Gain 22 and beam angle −20 are also what channel 1 gets with no calibration
				// file, in the next test.
				assertEquals(sv(10 + 12, -20, i), uncalibrated[i], 1e-3);
			}
		}
	}

	@Test
	void withoutCalibrationFileTheDefaultRangeOriginOfThreeMetresApplies(@TempDir Path dir) throws Exception {
		var formats = ProfosDatagramPlugins.formats();
		Path file = ProfosTestData.raw1File(dir.resolve("raw1.raw"), 1, 100f);
		try (var data = formats.getSegmentHandle(file).createSegmentData(NoticeHandler.ignore(), new AsyncHandle())) {
			float[] logSv = data.loadPing(data.getPingIndices().getFirst(), new AsyncHandle()).getPowerData(1).getLogSv();
			// The default range origin of 3 m is 20 samples of 0.15 m: sample 20 becomes sample 0
			assertEquals(30, logSv.length);
			assertEquals(sv(22, -20, 0), logSv[0], 1e-3);
			assertTrue(Float.isInfinite(logSv[10]));
		}
	}
}
