package no.torteno.promus.ping;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.List;
import java.util.TreeMap;

import no.torteno.korona.data.DataFormatManager;
import no.torteno.korona.data.datagrams.Con1Datagram;
import no.torteno.korona.data.datagrams.DatagramTypeManager;
import no.torteno.korona.data.formats.ek60.io.FileDatagramWriter;
import no.torteno.korona.data.ping.DefaultPingIndex;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;
import no.torteno.korona.data.ping.items.configuration.RawFileTransducer;
import no.torteno.tools.ResourceUtils;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.math.linalg.Matrix4;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.parameter.Name;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** PROMUS's datagrams written to a raw file and read back with its datagram plugin. */
public class PromusDatagramsTest {

	/**
	 * One timestamp shared by every datagram; the offsets +10 and +20 below give distinct values
	 * that can each be told apart when read back.
	 */
	private static final long T0 = 132_000_000_000_000_000L;

	/**
	 * The data formats with PROMUS's datagram plugin, as the program adds it once the licence allows it: no licence
	 * is stored in a test, so the test makes the plugin.
	 */
	public static DataFormatManager dataFormats() {
		// A fresh type manager with only this plugin added, so the test never depends on a licence
		// being stored.
		var types = new DatagramTypeManager();
		types.addPlugin(new PromusDatagramPlugin(new Name("Promus", "PROMUS")));
		return new DataFormatManager(types);
	}

	@Test
	void con1Dep1Scd0Ctc0Cid0AndTheExcludedPingsReadBackAsWritten(@TempDir Path dir) throws Exception {
		var con1 = new Con1Datagram(T0, ByteBuffer.wrap(ResourceUtils.getUrl("no/torteno/promus/korona/resources/data/con1.xml")
				.openStream().readAllBytes()));
		var rfc = new RawFileConfiguration(T0);
		// The beam-grid assertions below expect the CON1 of an MS70 to become a beam grid, so this
		// sounder name is part of what is tested.
		rfc.setSounderName("MS70");
		rfc.getTransducers().add(new RawFileTransducer());
		// The configuration holds both the raw-file item and the items parsed from CON1, and is
		// written ahead of the ping.
		var config = new PingConfiguration(List.of(rfc, Con1PingItemFactory.parse(con1)));
		var ping = new Ping(new DefaultPingIndex(T0, 0, 0, null), config);
		var depth = new ChannelDepthDatagram(T0, 42);
		depth.setDepth(88.5f);
		depth.setMinimumDepth(80f);
		var pose = new TransducerPoseDatagram(T0, new Vec3(1, 2, 3), new Vec3(0, 0, 1), 2.5, Matrix4.createTranslation(new Vec3(4, 5, 6)));
		// Channel 7 is the key looked up after reading; its pose's direction (0, 0, 1) is what
		// gets checked.
		var channels = new TreeMap<Long, TransducerPoseDatagram>();
		channels.put(7L, pose);
		ping.add(depth);
		ping.add(pose);
		ping.add(new NtDatesTocDatagram(T0, new long[] {T0, T0 + 10}));
		ping.add(new ChannelIndexDatagram(T0, channels));
		ping.add(new ExcludedPingsTocDatagram(T0, new long[] {T0 + 20}));
		Path file = dir.resolve("promus.raw");
		// The writer is closed before the reader opens the file, so the reader sees everything
		// written.
		try (var writer = new FileDatagramWriter(file)) {
			writer.writeConfiguration(config);
			writer.writePing(ping);
		}

		// Read through dataFormats() so the PROMUS plugin decodes the datagrams written above.
		try (var reader = dataFormats().getSegmentHandle(file).createPingReader()) {
			BeamGridPingItem grid = reader.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
			assertNotNull(grid, "CON1 of an MS70 becomes its beam grid");
			// 500 beams at 25 per row make 20 rows.
			assertEquals(500, grid.getBeamCount());
			assertEquals(25, grid.getBeamsPerRow());
			assertEquals(Math.toRadians(135), grid.beamXRadians(1), 1e-6);
			assertEquals(Math.toRadians(28.8), grid.beamYRadians(1), 1e-6);
			Ping read = reader.readPing(new AsyncHandle());
			// Looked up by channel 42, the channel the depth datagram was made with.
			var readDepth = read.getPerChannelDatagram(ChannelDepthDatagram.class, 42);
			assertEquals(88.5f, readDepth.getDepth());
			assertEquals(80f, readDepth.getMinimumDepth());
			var readPose = read.getPingItem(TransducerPoseDatagram.class);
			assertEquals(new Vec3(1, 2, 3), readPose.getOffset());
			assertEquals(2.5, readPose.getScalar());
			// Mapping the origin through the read transform recovers the translation (4, 5, 6).
			assertEquals(new Vec3(4, 5, 6), readPose.getTransform().multiplyPos(Vec3.ZERO));
			assertArrayEquals(new long[] {T0, T0 + 10}, read.getPingItem(NtDatesTocDatagram.class).getNTDates());
			assertEquals(new Vec3(0, 0, 1), read.getPingItem(ChannelIndexDatagram.class).getChannels().get(7L).getDirection());
			assertArrayEquals(new long[] {T0 + 20}, read.getPingItem(ExcludedPingsTocDatagram.class).getNTDates());
		}
	}
}
