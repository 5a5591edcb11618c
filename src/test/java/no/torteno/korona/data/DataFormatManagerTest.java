package no.torteno.korona.data;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import no.torteno.korona.data.datagrams.DatagramTypeManager;
import no.torteno.korona.data.util.NoticeHandler;
import no.torteno.tools.concurrent.AsyncHandle;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataFormatManagerTest {

	@Test
	void unknownFormatsAreRefused(@TempDir Path dir) throws Exception {
		DataFormatManager formats = new DataFormatManager(new DatagramTypeManager());
		Path text = Files.writeString(dir.resolve("notes.txt"), "not data");
		// createSegmentHandle returns null for a format it does not know, while getSegmentHandle
		// throws.
		assertNull(formats.createSegmentHandle(text));
		assertThrows(DataException.class, () -> formats.getSegmentHandle(text));
		// A ".raw" name is accepted when the handle is made. The failure comes only when the
		// contents are parsed.
		Path fake = Files.writeString(dir.resolve("fake.raw"), "this is not a datagram file");
		assertThrows(DataException.class, () -> formats.getSegmentHandle(fake).createSegmentData(NoticeHandler.ignore(), new AsyncHandle()));
	}
}
