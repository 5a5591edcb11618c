package no.torteno.echo.ping;

import static no.torteno.profos.ProfosTestData.block;
import static no.torteno.profos.ProfosTestData.le;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import no.torteno.korona.data.DataException;
import no.torteno.profos.ProfosTestData;
import no.torteno.profos.data.EchoType;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarCache;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The reader of SH80 .dat files: the SH and SP layouts, the folder's calibration file and damaged files. */
class PingFileParserTest {

	private static float[][] levels(float level) {
		// This is DAT_SAMPLES rows of 64 beams, all at the same level.
		float[][] levels = new float[ProfosTestData.DAT_SAMPLES][64];
		for (float[] row : levels) {
			Arrays.fill(row, level);
		}
		return levels;
	}

	private static Path dat(Path dir, byte[] content) throws Exception {
		return Files.write(Files.createDirectories(dir.resolve("D1")).resolve("ping.dat"), content);
	}

	private static Ping read(Path file) {
		// readPing gives no access to warnings, so the tests that check warnings call
		// parseRawFile.
		return PingFileParser.readPing(new PathEntry(file), new SonarCache(), EchoType.Sv);
	}

	@Test
	void anShPingHasItsTimePositionSectorAndLevels(@TempDir Path dir) throws Exception {
		Ping ping = read(dat(dir, ProfosTestData.datPing(2, 0.5, levels(10f), List.of())));
		// This is 1_577_836_800 s plus the 2 s given to datPing, in milliseconds.
		assertEquals(1_577_836_802_000L, ping.getTimeMillis());
		// The 0.5 given to datPing is added to both longitude and latitude.
		assertEquals(ProfosTestData.LON + 0.5, ping.getPosition().getPosition().getLongitude(), 1e-9);
		assertEquals(ProfosTestData.LAT + 0.5, ping.getPosition().getPosition().getLatitude(), 1e-9);
		assertEquals(90, ping.getPosition().getHeading());
		assertTrue(ping.getId().isOmni());
		assertEquals(110_000f, ping.getPositionInfo().getFrequency());
		assertEquals("Target", ping.getExtra().getName());
		assertEquals(64, ping.getGrid().getColumnCount());
		assertEquals(ProfosTestData.DAT_SAMPLES, ping.getGrid().getRowCount());
		// Range step: sound speed over twice the 5 kHz sample rate
		assertEquals(0.15f, ping.getGrid().getResolution(), 1e-6f);
		// A level of 10 is 10 dB above a level of 1
		Ping flat = read(dat(dir.resolve("flat"), ProfosTestData.datPing(2, 0.5, levels(1f), List.of())));
		assertEquals(flat.getGrid().getGrid().valueAt(7, 12) + 10, ping.getGrid().getGrid().valueAt(7, 12), 1e-3);
	}

	@Test
	void theCalibrationFileBesideTheFolderCorrectsTheGainAndIsOptional(@TempDir Path dir) throws Exception {
		Path file = dat(dir, ProfosTestData.datPing(0, 0, levels(1f), List.of()));
		float uncalibrated = read(file).getGrid().getGrid().valueAt(3, 30);
		ProfosTestData.calibration(dir, "<type name=\"omni\"><entry><channel><gain>3</gain></channel></entry></type>");
		// A gain of 3 lowers each value by 3 dB. An entry without a start applies here, and the
		// first read shows the file is optional.
		assertEquals(uncalibrated - 3, read(file).getGrid().getGrid().valueAt(3, 30), 1e-4);
	}

	@Test
	void aTruncatedOrUnknownRecordIsReportedAndTheRestOfThePingRead(@TempDir Path dir) throws Exception {
		// 0x0099 is 153, the number in the warning.
		byte[] unknown = block(0x0099, le(8));
		// A position record cut short by its block
		byte[] truncated = block(0x0068, le(12));
		byte[] content = ProfosTestData.datPing(0, 0, levels(1f), List.of(unknown, truncated));
		var parser = new PingFileParser();
		Ping ping = parser.parseRawFile(new PathEntry(dat(dir, content)), new SonarCache(), EchoType.Sv);
		// Warnings come in record order, and neither one stops the reading.
		assertEquals(List.of("Unknown type: 153", "BufferUnderflowException"), parser.getWarnings());
		// The position from the complete record is kept, and the truncated record changes nothing.
		assertEquals(ProfosTestData.LON, ping.getPosition().getPosition().getLongitude(), 1e-9);

		// A block longer than the file ends the reading
		byte[] cut = Arrays.copyOf(content, content.length - 10);
		var cutParser = new PingFileParser();
		cutParser.parseRawFile(new PathEntry(dat(dir.resolve("cut"), cut)), new SonarCache(), EchoType.Sv);
		assertTrue(cutParser.getWarnings().getLast().startsWith("Invalid size="), cutParser.getWarnings()::toString);
	}

	@Test
	void aPingWithoutTimeIsIncomplete(@TempDir Path dir) throws Exception {
		byte[] content = ProfosTestData.datPing(0, 0, levels(1f), List.of());
		// Turn the time record (type 0x69) into a record of unknown type
		for (int i = 0; i + 8 < content.length; i++) {
			// This looks for a little-endian int 12 followed by type 0x0069. Only the type byte
			// changes, so the block length stays as it was.
			if (ByteBuffer.wrap(content, i, 8).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt(i) == 12
					&& content[i + 4] == 0x69 && content[i + 5] == 0) {
				content[i + 4] = 0x70;
			}
		}
		Path file = dat(dir, content);
		assertThrows(DataException.class, () -> read(file));
	}

	@Test
	void anSpPingScalesItsLevelsAndKeepsBeamOrder(@TempDir Path dir) throws Exception {
		// Scan start: mode in the upper half of the record header, then 26 shorts (sector type 0, tx sector 2, sample count 4)
		ByteBuffer scan = le(52).putShort((short) 1).putShort((short) 0).putShort((short) 2).putShort((short) 4);
		// The record type is 1 in the lower 16 bits, with mode 7 in the upper 16.
		byte[] start = block(0x0001 | (7 << 16), scan);
		ByteBuffer position = le(40).putDouble(ProfosTestData.LON).putDouble(ProfosTestData.LAT).putDouble(0).putDouble(1).putDouble(45);
		ByteBuffer time = le(8).putDouble(1_577_836_800.0);
		ByteBuffer file = le(4 * 2000);
		file.put(start).put(block(0x0068, position)).put(block(0x0069, time));
		for (int sample = 0; sample < 3; sample++) {
			byte[] values = new byte[64];
			// The first byte is beam 63
			values[63 - 10] = (byte) (100 + sample);
			// This is beam record type 4, with the sample index in the upper 16 bits.
			file.put(block(0x0004 | (sample << 16), le(64).put(values)));
		}
		Ping ping = read(dat(dir, Arrays.copyOf(file.array(), file.position())));
		assertEquals(3, ping.getGrid().getRowCount());
		// Byte 102 of sample 2 gives 0.46875 * 102 - 14 = 33.8125.
		assertEquals(1f * 0.46875f * 102 - 2 - 3 * 4, ping.getGrid().getGrid().valueAt(10, 2), 1e-4);
		// A zero byte gives -14.
		assertEquals(-2 - 3 * 4, ping.getGrid().getGrid().valueAt(11, 2), 1e-4);
		// The 1 is the fourth double of the position record.
		assertEquals(1, ping.getPosition().getSpeedOverGround(ping.getId(), null), 1e-9);
	}

	@Test
	void anSpPingWithARecordBetweenItsFirstBeamRecordsIsDetectedAsSp(@TempDir Path dir) throws Exception {
		ByteBuffer scan = le(52).putShort((short) 1).putShort((short) 0).putShort((short) 2).putShort((short) 4);
		ByteBuffer position = le(40).putDouble(ProfosTestData.LON).putDouble(ProfosTestData.LAT).putDouble(0).putDouble(1).putDouble(45);
		ByteBuffer file = le(4 * 2000);
		file.put(block(0x0001 | (7 << 16), scan)).put(block(0x0068, position));
		for (int sample = 0; sample < 3; sample++) {
			byte[] values = new byte[64];
			values[63 - 10] = (byte) (100 + sample);
			file.put(block(0x0004 | (sample << 16), le(64).put(values)));
			if (sample == 0) {
				// The format is detected from the records after the first beam record: the time record comes first
				file.put(block(0x0069, le(8).putDouble(1_577_836_800.0)));
			}
		}
		var parser = new PingFileParser();
		Ping ping = parser.parseRawFile(new PathEntry(dat(dir, Arrays.copyOf(file.array(), file.position()))), new SonarCache(), EchoType.Sv);
		assertEquals(List.of(), parser.getWarnings());
		// Byte 100 of sample 0 gives 0.46875 * 100 - 14 = 32.875.
		assertEquals(1f * 0.46875f * 100 - 2 - 3 * 4, ping.getGrid().getGrid().valueAt(10, 0), 1e-4);
	}

	@Test
	void theSectorHeadingAndTiltOfAStartOfPingAreDegrees(@TempDir Path dir) throws Exception {
		byte[] content = ProfosTestData.datPing(0, 0, levels(1f), List.of());
		// The start-of-ping record comes first: heading at byte 12 and tilt at byte 24 of its body, after the 8-byte header
		ByteBuffer.wrap(content).order(java.nio.ByteOrder.LITTLE_ENDIAN).putFloat(8 + 12, 45f).putFloat(8 + 24, -10f);
		Ping ping = read(dat(dir, content));
		assertEquals(45f, ping.getPositionInfo().getSectorHeading(), 1e-4f);
		assertEquals(-10f, ping.getPositionInfo().getTilt(), 1e-4f);
	}
}
