package no.torteno.echo.netcdf.raw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.data.DataException;
import no.torteno.korona.data.util.NoticeHandler;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarCache;
import no.torteno.profos.data.SonarFile;
import no.torteno.tools.concurrent.AsyncHandle;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The reader of SONAR-netCDF4 beam groups, on the NcML form of a small file. */
class BeamNetcdfFileTest {

	private static Path file() throws Exception {
		// sonar.ncml is read from beside this class on the class path.
		return Path.of(BeamNetcdfFileTest.class.getResource("sonar.ncml").toURI());
	}

	@Test
	void thePingsOfTheBeamGroupsComeInTimeOrderWithTheirNavigation() throws Exception {
		var handle = new NetcdfSegmentHandle(file());
		var info = handle.createSegmentInfo();
		assertEquals(25f, info.rawFileConfiguration().getTransducers().getFirst().getKHz(), 1e-3f);
		assertEquals(1, info.pingRange().begin().getPingNumber());
		assertEquals(3, info.pingRange().end().getPingNumber());
		try (var data = (NetcdfSegmentData) handle.createSegmentData(NoticeHandler.ignore(), new AsyncHandle())) {
			// The vertical ping shares the index of the horizontal ping of its time
			assertEquals(2, data.getPingIndices().size());
			assertSame(data.getBeams().get(0).getPingIndex(), data.getBeams().get(1).getPingIndex());
			assertEquals(5.01, data.getPingIndices().get(1).getGeographicalPosition().getLongitude(), 1e-9);
			assertEquals(60.01, data.getPingIndices().get(1).getGeographicalPosition().getLatitude(), 1e-9);
		}
	}

	@Test
	void typeOneSamplesBecomeSvOfTheOmniAndVerticalPings() throws Exception {
		try (var netcdf = new BeamNetcdfFile(file())) {
			List<SonarFile> files = netcdf.getPathEntries();
			// There is one entry per ping, labelled from 0.
			assertEquals(List.of("0", "1", "2"), files.stream().map(SonarFile::getLabel).toList());
			var cache = new SonarCache();
			Ping omni = cache.load(files.get(0));
			Ping vertical = cache.load(files.get(1));
			assertTrue(omni.getId().isOmni());
			assertFalse(vertical.getId().isOmni());
			assertEquals(360, omni.getAngleRange().getSpan(), 1e-6);
			assertEquals(90, vertical.getAngleRange().getSpan(), 1e-3);
			assertEquals(3, vertical.getGrid().getColumnCount());
			// 0.15 m is 1500 m/s times the 0.0002 s sample interval, halved.
			assertEquals(0.15f, omni.getGrid().getResolution(), 1e-6f);
			assertEquals(5.0, omni.getPosition().getPosition().getLongitude(), 1e-9);

			// Beam 0 (level 1) is stored last, the beams turning clockwise
			double lambda = 1500 / 25000.0;
			// lambda is 1500 / 25000 = 0.06 m.
			double gain = 10 * Math.log10(1000 * lambda * lambda * 1500 * 0.01 * 0.001 / (32 * Math.PI * Math.PI)) + 20;
			// Sample 10 at 0.15 m lies at r = 1.5 m. With an amplitude of 1, the first log term is
			// 0.
			double r = 10 * 0.15;
			double absorption = 0.004;
			float sv = omni.getGrid().getGrid().valueAt(3, 10);
			assertEquals(20 * Math.log10(1) + 20 * Math.log10(r) + 2 * absorption * r - gain, sv, 1e-3);
			// Beam 0 lies 20 log10(4), about 12.04 dB, above beam 3 at the same sample.
			assertEquals(sv + 20 * Math.log10(4), omni.getGrid().getGrid().valueAt(0, 10), 1e-3);
		}
	}

	@Test
	void aPositiveSampleTimeOffsetShiftsTheSamplesAndConvertsTheLastOnes(@TempDir Path dir) throws Exception {
		// An offset of 0.0004 s is 2 sample intervals: the first 2 samples are dropped, the other 18 converted
		String shifted = Files.readString(file()).replace(
				"name=\"sample_time_offset\" shape=\"ping_time\" type=\"float\"><values>0 0<",
				"name=\"sample_time_offset\" shape=\"ping_time\" type=\"float\"><values>0.0004 0.0004<");
		// type_1 samples go through the Sv conversion, type_2 samples through the Sp conversion
		for (String type : List.of("type_1", "type_2")) {
			// The quotes limit the replacement to the attribute value. For type_1 the shifted text
			// is written unchanged.
			Path file = Files.writeString(dir.resolve(type + ".ncml"), shifted.replace("\"type_1\"", "\"" + type + "\""));
			try (var netcdf = new BeamNetcdfFile(file)) {
				var grid = new SonarCache().load(netcdf.getPathEntries().get(0)).getGrid();
				assertEquals(18, grid.getRowCount(), type);
				for (int beam = 0; beam < 4; beam++) {
					for (int sample = 0; sample < 18; sample++) {
						// Every remaining sample, including the last ones, must convert to a
						// finite value.
						assertTrue(Float.isFinite(grid.getGrid().valueAt(beam, sample)), type + " beam " + beam + " sample " + sample);
					}
				}
			}
		}
	}

	@Test
	void aFileWithoutSonarGroupIsRefused(@TempDir Path dir) throws Exception {
		Path file = Files.writeString(dir.resolve("empty.ncml"), """
				<netcdf xmlns="http://www.unidata.ucar.edu/namespaces/netcdf/ncml-2.2">
				  <group name="Environment"/>
				</netcdf>
				""");
		// Without any Sonar group, opening fails with some runtime exception.
		assertThrows(RuntimeException.class, () -> new BeamNetcdfFile(file).close());
		// Renaming the Sonar group gives the DataException message checked below.
		Path noSonar = Files.writeString(dir.resolve("nosonar.ncml"), Files.readString(file()).replace("\"Sonar\"", "\"Other\""));
		var e = assertThrows(DataException.class, () -> new BeamNetcdfFile(noSonar).close());
		assertTrue(e.getMessage().startsWith("No group Sonar"), e.getMessage());
	}
}
