package no.torteno.korona.data.formats.ek60;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import no.privenix.lsss.api.util.GeoPoint;
import no.torteno.korona.data.DataFormatManager;
import no.torteno.korona.data.datagrams.Bot0Datagram;
import no.torteno.korona.data.datagrams.Cds0Datagram;
import no.torteno.korona.data.datagrams.DatagramTypeManager;
import no.torteno.korona.data.datagrams.Raw1Datagram;
import no.torteno.korona.data.datagrams.subdatagrams.range.BottomRangesSubDatagram;
import no.torteno.korona.data.formats.ek60.io.FileDatagramWriter;
import no.torteno.korona.data.ping.DefaultPingIndex;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.items.PingItem;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;
import no.torteno.korona.data.ping.items.configuration.RawFileTransducer;
import no.torteno.korona.data.track.SegmentData;
import no.torteno.korona.data.util.NoticeHandler;
import no.torteno.tools.concurrent.AsyncHandle;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RawFileRoundTripTest {

	/**
	 * Pings are placed 10_000_000 units after T0, in the same units.
	 */
	private static final long T0 = 132_000_000_000_000_000L;

	@Test
	void writtenPingsReadBackAsTheSamePingsAndDatagrams(@TempDir Path dir) throws Exception {
		RawFileConfiguration rfc = new RawFileConfiguration(T0);
		rfc.setSounderName("EK60");
		for (float f : new float[] {38000f, 120000f}) {
			RawFileTransducer t = new RawFileTransducer();
			t.setFrequency(f);
			rfc.getTransducers().add(t);
		}
		// The Cds0 datagram rides in the configuration so that it is written and read back with
		// it.
		PingConfiguration config = new PingConfiguration(List.of(rfc, new Cds0Datagram(T0, "<modules/>")));
		List<Ping> pings = new ArrayList<>();
		for (int n = 1; n <= 3; n++) {
			long t = T0 + n * 10_000_000L;
			// Ping number, distance and position differ per ping, so a swapped or dropped ping
			// fails the comparisons.
			Ping ping = new Ping(new DefaultPingIndex(t, n, 0.01 * n, new GeoPoint(5, 60 + 0.001 * n)), config);
			ping.add(new Bot0Datagram(t, new double[] {50 + n, 51 + n}));
			ping.add(new BottomRangesSubDatagram(t, new float[] {45f, 46f}));
			for (int ch = 1; ch <= 2; ch++) {
				PowerData pd = new PowerData(t);
				pd.setChannel(ch);
				pd.setFrequency(rfc.getTransducers().get(ch - 1).getFrequency());
				pd.setTransmitPower(1000f);
				pd.setPulseDuration(0.001024f);
				pd.setSoundVelocity(1500f);
				pd.setSampleInterval(0.000256f);
				pd.setAbsorptionCoefficient(0.01f);
				// The first two samples depend on ping and channel (ping 2, channel 1: -62, -69,
				// -55.5), so mixed-up channels are caught.
				pd.setLogSv(new float[] {-60f - n, -70f + ch, -55.5f});
				ping.add(pd);
			}
			Raw1Datagram raw1 = new Raw1Datagram(t);
			raw1.channel = 1;
			raw1.count = 2;
			raw1.data = new float[] {1f, 2f, 3f, 4f};
			ping.add(raw1);
			pings.add(ping);
		}
		Path file = dir.resolve("D20200101-T000000.raw");
		write(file, config, pings);

		DataFormatManager formats = new DataFormatManager(new DatagramTypeManager());
		try (SegmentData data = formats.getSegmentHandle(file).createSegmentData(NoticeHandler.ignore(), new AsyncHandle())) {
			assertEquals(2, data.getRawFileConfiguration().getTransducerCount());
			assertEquals(3, data.getPingIndices().size());
			List<Ping> read = new ArrayList<>();
			for (int i = 0; i < 3; i++) {
				Ping expected = pings.get(i);
				Ping ping = data.loadPing(data.getPingIndices().get(i), new AsyncHandle());
				assertEquals(expected.getNTDate(), ping.getNTDate());
				assertEquals(expected.getPingNumber(), ping.getPingNumber());
				assertEquals(expected.getVesselDistance(), ping.getVesselDistance());
				assertEquals(expected.getPingIndex().getGeographicalPosition(), ping.getPingIndex().getGeographicalPosition());
				// Item classes must come back in the same order, not merely the same set.
				assertEquals(expected.getPingItems().stream().map(PingItem::getClass).toList(), ping.getPingItems().stream().map(PingItem::getClass).toList());
				assertArrayEquals(expected.getBot0Datagram().getChannelDepths(), ping.getBot0Datagram().getChannelDepths());
				for (int ch = 1; ch <= 2; ch++) {
					assertArrayEquals(expected.getPowerData(ch).getLogSv(), ping.getPowerData(ch).getLogSv(), 0.01f);
				}
				read.add(ping);
			}
			Path again = dir.resolve("again.raw");
			// Writing the pings as read must give the original bytes, so reading loses nothing the
			// writer stores.
			write(again, data.getPingConfiguration(), read);
			assertArrayEquals(Files.readAllBytes(file), Files.readAllBytes(again));
		}
		// With the index file gone, the pings are found by scanning the raw file. They must come
		// back with the same times and order.
		Files.delete(EK60Utils.getIdxPath(file));
		try (SegmentData scanned = formats.getSegmentHandle(file).createSegmentData(NoticeHandler.ignore(), new AsyncHandle())) {
			assertEquals(pings.stream().map(Ping::getNTDate).toList(), scanned.getPingIndices().stream().map(p -> p.getNTDate()).toList());
		}
	}

	/**
	 * The configuration is written before any ping, and pings in list order.
	 */
	private static void write(Path file, PingConfiguration config, List<Ping> pings) throws Exception {
		try (FileDatagramWriter writer = new FileDatagramWriter(file)) {
			writer.writeConfiguration(config);
			for (Ping ping : pings) {
				writer.writePing(ping);
			}
		}
	}
}
