package no.torteno.raw1.channel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.data.formats.ek60.EK60Utils;
import no.torteno.profos.ProfosTestData;
import no.torteno.profos.data.AngleRange;
import no.torteno.profos.data.DataFileCollection;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.ProfosDatagramPlugins;
import no.torteno.profos.data.SonarCache;
import no.torteno.profos.data.SonarFile;
import no.torteno.tools.concurrent.AsyncHandle;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The pings of EK60 raw files with RAW1 beams or with PCO0/PIN0/RAW2 fans, as the viewer lists and loads them. */
class SegmentPingSourceTest {

	/**
	 * The hook is static state, so it is removed once this class has run, to keep it from reaching
	 * later test classes.
	 */
	@AfterAll
	static void removeHook() {
		ProfosDatagramPlugins.removeHook();
	}

	/**
	 * The collection is closed before returning, and only the list of pings is kept; the tests
	 * below use it for labels.
	 */
	private static List<SonarFile> scan(Path file) {
		try (var files = new DataFileCollection(List.of(file), ProfosDatagramPlugins.formats(), new AsyncHandle())) {
			return files.getFileIndex().getPings();
		}
	}

	@Test
	void raw1PingsBecomeGridsOfTheirBeams(@TempDir Path dir) throws Exception {
		Path file = ProfosTestData.raw1File(dir.resolve("raw1.raw"), 4, 100f);
		// The calibration is written beside the file before the collection is opened.
		ProfosTestData.calibration(dir, "<type name=\"omni\"><entry><default><profosRo>0</profosRo></default></entry></type>");
		try (var files = new DataFileCollection(List.of(file), ProfosDatagramPlugins.formats(), new AsyncHandle())) {
			List<SonarFile> pings = files.getFileIndex().getPings();
			// RAW1 pings are labelled by index alone, while RAW2 fans get "/omni" and "/vert"
			// suffixes.
			assertEquals(List.of("0", "1", "2", "3"), pings.stream().map(SonarFile::getLabel).toList());
			var cache = new SonarCache();
			Ping omni = cache.load(pings.get(0));
			Ping vertical = cache.load(pings.get(1));
			assertTrue(omni.getId().isOmni());
			assertEquals(AngleRange.FULL_CIRCLE, omni.getAngleRange());
			assertFalse(vertical.getId().isOmni());
			assertEquals(180, vertical.getAngleRange().getSpan());
			// Omni channel 2 at bearing -90 degrees is the second beam; all beams have the same level
			assertEquals(4, omni.getGrid().getColumnCount());
			assertEquals(omni.getGrid().getGrid().valueAt(0, 12), omni.getGrid().getGrid().valueAt(1, 12), 1e-4);
			assertEquals(0.15f, omni.getGrid().getResolution(), 1e-6f);
			assertEquals(ProfosTestData.LAT, omni.getPosition().getPosition().getLatitude(), 1e-9);
		}
	}

	@Test
	void raw2FansBecomeOmniAndVerticalPings(@TempDir Path dir) throws Exception {
		// Two pings of 50 samples each.
		Path file = ProfosTestData.raw2File(dir.resolve("raw2.raw"), 2, 50, false);
		List<SonarFile> pings = scan(file);
		// Each ping in the file yields one omni and one vertical fan, in that order.
		assertEquals(List.of("0/omni", "0/vert", "1/omni", "1/vert"), pings.stream().map(SonarFile::getLabel).toList());
		// A second collection is opened because scan closed its own.
		try (var files = new DataFileCollection(List.of(file), ProfosDatagramPlugins.formats(), new AsyncHandle())) {
			var cache = new SonarCache();
			Ping omni = cache.load(files.getFileIndex().getPings().get(0));
			Ping vertical = cache.load(files.getFileIndex().getPings().get(1));
			assertTrue(omni.getId().isOmni());
			assertEquals(360, omni.getAngleRange().getSpan());
			assertEquals(4, omni.getGrid().getColumnCount());
			assertEquals(3, vertical.getGrid().getColumnCount());
			assertEquals(60, vertical.getAngleRange().getSpan());
			// The default range origin of 3 m drops 20 samples; omni beams are stored in reverse order
			float first = omni.getGrid().getGrid().valueAt(3, 10);
			// 20·log10(4) ≈ 12.04 dB between the last stored column and the first.
			assertEquals(first + 20 * Math.log10(4), omni.getGrid().getGrid().valueAt(0, 10), 1e-3);
			// 50 samples less the 20 dropped leave 30, so sample 40 lies past the data.
			assertTrue(Float.isInfinite(omni.getGrid().getGrid().valueAt(0, 40)));
		}
		// Without its .idx the file is read through, the fans found in its configuration
		Files.delete(EK60Utils.getIdxPath(file));
		assertEquals(List.of("0/omni", "0/vert", "1/omni", "1/vert"), scan(file).stream().map(SonarFile::getLabel).toList());
	}
}
