package no.torteno.echo.ping.idx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.data.datagrams.DatagramTypeManager;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.util.NoticeHandler;
import no.torteno.profos.ProfosTestData;
import no.torteno.profos.data.SonarFile;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.time.NTDate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The .idx files for folders of .dat files, as the data configuration's missing-idx button creates them. */
class IdxFileCreatorTest {

	@Test
	void idxFilesIndexTheDatFilesAndNumberPingsOnFromTheFolderBefore(@TempDir Path dir) throws Exception {
		var types = new DatagramTypeManager();
		var first = new IdxSegmentHandle(ProfosTestData.datFolder(dir, "D1", 3), types);
		var second = new IdxSegmentHandle(ProfosTestData.datFolder(dir, "D2", 2), types);
		var creator = new IdxFileCreator(types, List.of(first, second));
		// Before writing, both segments lack an .idx file, and they are listed in the order given.
		assertEquals(List.of(first, second), IdxFileWriter.segmentsMissingIdx(List.of(first, second)).toList());

		new IdxFileWorker(creator).writeAll(new AsyncHandle());

		// Each .idx file is written beside its folder and named after it.
		assertTrue(Files.exists(dir.resolve("D1.idx")) && Files.exists(dir.resolve("D2.idx")));
		assertEquals(0, IdxFileWriter.segmentsMissingIdx(List.of(first, second)).count());
		try (var data = (IdxSegmentData) second.createSegmentData(NoticeHandler.ignore(), new AsyncHandle())) {
			List<? extends PingIndex> pings = data.getPingIndices();
			// D1's three pings take numbers 1-3, so D2 continues at 4.
			assertEquals(List.of(4L, 5L), pings.stream().map(PingIndex::getPingNumber).toList());
			assertEquals(List.of("ping000.dat", "ping001.dat"), data.getSegmentFiles().stream().map(SonarFile::getLabel).toList());
			// Time and position of the second .dat file: longitude first
			assertEquals(NTDate.timeInMillisToNTDate(1_577_836_801_000L), pings.get(1).getNTDate());
			assertEquals(ProfosTestData.LON + 0.001, pings.get(1).getGeographicalPosition().getLongitude(), 1e-9);
			assertEquals(ProfosTestData.LAT + 0.001, pings.get(1).getGeographicalPosition().getLatitude(), 1e-9);
			assertEquals(110f, data.getRawFileConfiguration().getTransducers().getFirst().getKHz(), 1e-3f);
		}
		// The segment info starts at the same ping number as the index data.
		assertEquals(4L, second.createSegmentInfo().pingRange().begin().getPingNumber());
	}
}
