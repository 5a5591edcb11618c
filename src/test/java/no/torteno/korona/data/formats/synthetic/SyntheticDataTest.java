package no.torteno.korona.data.formats.synthetic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import no.torteno.korona.data.DataFormatManager;
import no.torteno.korona.data.datagrams.DatagramTypeManager;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingReader;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.tools.concurrent.AsyncHandle;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SyntheticDataTest {

	/** Three channels at 18, 38 and 70 kHz whose Sv is minus the channel number times ten. */
	public static final class Layers extends SyntheticData {
		@Override
		protected int getTransducerCount() {
			return 3;
		}

		@Override
		protected float getFrequency(int transducerNumber) {
			// Transducer numbers start at 1.
			return new float[] {18000f, 38000f, 70000f}[transducerNumber - 1];
		}

		@Override
		protected void defineSampleValues(PowerData powerData, PingIndex index) {
			float[] logSv = new float[40];
			// Channel 2 gets -20 dB on every sample, which the test checks at the last sample, 39.
			Arrays.fill(logSv, -10f * powerData.getChannel());
			powerData.setLogSv(logSv);
		}
	}

	@Test
	void syntheticDataGivesThePingsOfItsFile(@TempDir Path dir) throws Exception {
		Path file = Files.writeString(dir.resolve("layers.synthetic"),
				"class=" + Layers.class.getName() + "\npings=7\ninterval=2\nstart=2021-06-01T12:00:00Z\n");
		var segment = new DataFormatManager(new DatagramTypeManager()).getSegmentHandle(file);
		try (PingReader reader = segment.createPingReader()) {
			assertEquals(3, reader.getPingConfiguration().getRawFileConfiguration().getTransducerCount());
			assertEquals(70000f, reader.getPingConfiguration().getRawFileConfiguration().getTransducers().get(2).getFrequency());
			int count = 0;
			for (Ping ping = reader.readPing(new AsyncHandle()); ping != null; ping = reader.readPing(new AsyncHandle())) {
				assertEquals(1622548800000L + 2000L * count, ping.getTimeInMillis());
				assertEquals(-20f, ping.getPowerData(2).getLogSv()[39], 1e-4f);
				assertEquals(3, ping.getNonNullPowerDatas().count());
				count++;
			}
			// pings=7 in the file.
			assertEquals(7, count);
		}
	}
}
