package no.torteno.prombe.datagram;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import no.torteno.korona.data.DataFormatManager;
import no.torteno.korona.data.datagrams.Con1Datagram;
import no.torteno.korona.data.datagrams.DatagramTypeManager;
import no.torteno.korona.data.formats.ek60.io.FileDatagramWriter;
import no.torteno.korona.data.ping.Ping;
import no.torteno.prombe.synthetic.PatternSyntheticData;
import no.torteno.tools.concurrent.AsyncHandle;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The CON1 datagram of an ME70 raw file gives the fan geometry through the datagram plugin's hook. */
class Con1FanTest {

	/** 30 beams steered from -43.5 to 43.5 degrees, 3 degrees apart, and reference beam A on the second last channel. */
	private static String con1() {
		// There are 32 entries, one per channel. Beams 1 to 30 sit at −43.5 + 3i degrees, and the
		// two last channels get 0.
		String steering = IntStream.range(0, 32).mapToObj(i -> i < 30 ? Float.toString(-43.5f + 3 * i) : "0").collect(Collectors.joining(" "));
		// Entry i is 70000 + 1000·i Hz. So entry 30 (channel 31) is 100000 Hz, RefBeamA's
		// frequency, and entry 31 is RefBeamB's 101000 Hz.
		String frequencies = IntStream.range(0, 32).mapToObj(i -> Integer.toString(70000 + 1000 * i)).collect(Collectors.joining(" "));
		// RefBeamB has Active="0", so only channel 31 shows up among the overridden beams.
		return "<Con1><Configuration><Fan NoOfBeamsInFan=\"30\"/>"
				+ "<RefBeamA Frequency=\"100000\" SteeringX=\"-5\" Active=\"1\"/><RefBeamB Frequency=\"101000\" SteeringX=\"0\" Active=\"0\"/>"
				+ "</Configuration><BeamArrays><Array name=\"SteeringRxY\">" + steering + "</Array>"
				+ "<Array name=\"FrequencyRx\">" + frequencies + "</Array></BeamArrays></Con1>";
	}

	@Test
	void con1OfAnMe70RawFileGivesTheFan(@TempDir Path dir) throws Exception {
		var service = new PrombeDatagramService();
		assertFalse(service.canBeUsed());
		var types = new DatagramTypeManager();
		types.addPlugin(new Con1DatagramPlugin(service.getName()));
		var formats = new DataFormatManager(types);

		// A raw file of ME70 pings: the synthetic pings under a CON0 of the ME70 and a CON1
		Path synthetic = Files.writeString(dir.resolve("pattern.synthetic"), "class=" + PatternSyntheticData.class.getName() + "\npings=2\n");
		Path raw = dir.resolve("me70.raw");
		// The configuration datagrams go ahead of the pings. CON0 comes first, with the sounder
		// name set to ME70.
		try (var reader = formats.getSegmentHandle(synthetic).createPingReader(); var writer = new FileDatagramWriter(raw)) {
			var con0 = reader.getPingConfiguration().getRawFileConfiguration();
			con0.setSounderName("ME70");
			writer.writeDatagram(con0);
			writer.writeDatagram(new Con1Datagram(con0.getNTDate(), ByteBuffer.wrap(con1().getBytes(StandardCharsets.UTF_8))));
			for (Ping ping; (ping = reader.readPing(new AsyncHandle())) != null;) {
				writer.writePing(ping);
			}
		}

		try (var reader = formats.getSegmentHandle(raw).createPingReader()) {
			SteeringPingItem fan = reader.getPingConfiguration().getConfigurationItem(SteeringPingItem.class);
			assertNotNull(fan);
			assertEquals(30, fan.getBeamCount());
			// Edges halfway between the beams, 270 degrees straight down
			assertEquals(225f, fan.getStart(), 1e-4f);
			assertEquals(315f, fan.getEnd(), 1e-4f);
			assertEquals(226.5f, fan.angleOfBeam(1), 1e-4f);
			// 270 is the edge between beam 15 (268.5) and beam 16 (271.5), so it falls in beam 16.
			assertEquals(16, fan.beamOfAngle(270f));
			// Reference beam A on channel 31, steered 5 degrees aft
			assertEquals(Set.of(31), fan.getOverriddenBeams());
			// 270 − 5 = 265: the reference beam's SteeringX overrides the zero in the steering
			// array.
			assertEquals(265f, fan.angleOfBeam(31), 1e-4f);
			assertNotNull(reader.readPing(new AsyncHandle()));
		}
	}

	@Test
	void anAngleOnAnInteriorBeamEdgeIsInTheBeamThatStartsThere() {
		// Uneven beam widths: the guessed beam ends at the angle, or the angle is an edge found beyond the guess
		assertEquals(2, new SteeringPingItem(List.of(0f, 10f, 30f), 0L).beamOfAngle(10f));
		// Edges 0, 1, 2, 3 and 30 make four beams, and 3 is where beam 4 starts.
		assertEquals(4, new SteeringPingItem(List.of(0f, 1f, 2f, 3f, 30f), 0L).beamOfAngle(3f));
	}
}
