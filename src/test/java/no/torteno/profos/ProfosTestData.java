package no.torteno.profos;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.datagrams.Pco0Datagram;
import no.torteno.korona.data.datagrams.Pin0Datagram;
import no.torteno.korona.data.datagrams.Raw1Datagram;
import no.torteno.korona.data.datagrams.Raw2Datagram;
import no.torteno.korona.data.formats.ek60.io.FileDatagramWriter;
import no.torteno.korona.data.ping.DefaultPingIndex;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;
import no.torteno.korona.data.ping.items.configuration.RawFileTransducer;
import no.privenix.lsss.api.util.GeoPoint;

/**
 * Small PROFOS data files written in the readers' own layouts: folders of SH80 .dat files, EK60 raw files with RAW1
 * beams and with PCO0/PIN0/RAW2 fans.
 */
public final class ProfosTestData {

	/** NT time (100 ns ticks since 1601) of 2020-01-01. */
	public static final long T0 = 132_223_104_000_000_000L;
	/**
	 * 10,000,000 ticks of 100 ns is one second.
	 */
	public static final long PING_TICKS = 10_000_000L;
	public static final int DAT_SAMPLES = 40;
	public static final double LON = 5.0;
	public static final double LAT = 60.0;

	private ProfosTestData() {
	}

	/** Writes {@code text} as {@code calibration.xml} in {@code dir}. */
	public static void calibration(Path dir, String types) throws IOException {
		Files.writeString(dir.resolve("calibration.xml"), "<calibration>" + types + "</calibration>");
	}

	// --- SH80 .dat files ---

	/**
	 * Writes {@code count} SH .dat files of omni pings, one a second, into {@code dir/name}, the vessel moving 0.001 degree
	 * north and east a ping; every level is 1 but that of the middle ping at beam 5, sample 20: 1000 (30 dB more).
	 */
	public static Path datFolder(Path dir, String name, int count) throws IOException {
		return datFolder(dir, name, count, true);
	}

	public static Path datFolder(Path dir, String name, int count, boolean moving) throws IOException {
		Path folder = Files.createDirectories(dir.resolve(name));
		for (int n = 0; n < count; n++) {
			float[][] levels = new float[DAT_SAMPLES][64];
			for (float[] row : levels) {
				java.util.Arrays.fill(row, 1f);
			}
			// The middle ping: count 5 gives ping 2, count 4 also gives ping 2.
			if (n == count / 2) {
				levels[20][5] = 1000f;
			}
			Files.write(folder.resolve(String.format("ping%03d.dat", n)), datPing(n, moving ? 0.001 * n : 0, levels, List.of()));
		}
		return folder;
	}

	/** The blocks of one SH ping: start of ping, position, time, channel info, samples, then {@code extra} blocks. */
	public static byte[] datPing(int n, double move, float[][] levels, List<byte[]> extra) {
		List<byte[]> blocks = new ArrayList<>();
		blocks.add(block(0x0001, startOfPing()));
		// Five doubles: 5 × 8 = 40 bytes.
		blocks.add(block(0x0068, le(40).putDouble(LON + move).putDouble(LAT + move).putDouble(3).putDouble(4).putDouble(90)));
		// Time in seconds, one second further each ping.
		blocks.add(block(0x0069, le(8).putDouble(1_577_836_800.0 + n)));
		// 96 bytes: two ints (8), a 32-byte zero-padded name field up to position 40, then seven
		// doubles (56).
		ByteBuffer info = le(96).putInt(n + 1).putInt(0);
		info.put("Target".getBytes(StandardCharsets.ISO_8859_1)).position(8 + 32);
		info.putDouble(LAT).putDouble(LON).putDouble(25).putDouble(0).putDouble(0).putDouble(0).putDouble(0);
		blocks.add(block(0x0065, info));
		// A 12-byte header (int, sample count, float) followed by 64 beams × 2 bytes a level.
		ByteBuffer samples = le(12 + levels.length * 64 * 2).putInt(0).putInt(levels.length).putFloat(1f);
		for (float[] row : levels) {
			for (float v : row) {
				int bits = Float.floatToIntBits(v);
				// Stores only the upper 16 bits of each float, low byte first. 1f (0x3F800000) and
				// 1000f (0x447A0000) have zero lower halves, so both levels come through exactly.
				samples.put((byte) (bits >>> 16)).put((byte) (bits >>> 24));
			}
		}
		blocks.add(block(0x0004, samples));
		blocks.addAll(extra);
		// The file buffer is sized to the exact sum of the blocks, so every byte is written.
		int size = blocks.stream().mapToInt(b -> b.length).sum();
		ByteBuffer file = le(size);
		blocks.forEach(file::put);
		return file.array();
	}

	private static ByteBuffer startOfPing() {
		ByteBuffer b = le(128);
		// 128 bytes in all: 7 + 7 + 6 fields of 4 bytes (80), then 12 ints (48).
		b.putFloat(1000f).putFloat(0.002f).putInt(0).putFloat(0f).putFloat(360f).putInt(0).putFloat(0f);
		b.putInt(1).putInt(-1).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0);
		b.putFloat(0f).putFloat(5f).putFloat(1500f).putInt(0).putFloat(110_000f).putFloat(0f);
		for (int i = 0; i < 12; i++) {
			b.putInt(0);
		}
		return b;
	}

	/** A block holding one record: its length, the record type (32 bits) and the body. */
	public static byte[] block(int type, ByteBuffer body) {
		// The length field counts the type and the body but not itself, so the block is 8 + body
		// bytes. The whole backing array is copied, so the body must be allocated at its exact
		// size; unwritten bytes go out as zeros.
		return le(8 + body.capacity()).putInt(4 + body.capacity()).putInt(type).put(body.array()).array();
	}

	public static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	// --- EK60 raw files ---

	private static RawFileConfiguration configuration(int channels) {
		RawFileConfiguration rfc = new RawFileConfiguration(T0);
		rfc.setSounderName("PROFOS");
		for (int i = 0; i < channels; i++) {
			RawFileTransducer t = new RawFileTransducer();
			t.setFrequency(26000f);
			t.setChannelId("PROFOS " + (i + 1));
			rfc.getTransducers().add(t);
		}
		return rfc;
	}

	/**
	 * A raw file of RAW1 pings, by turns omni (four beams at one tilt, bearings 0, 90, 180 and 270 degrees) and vertical
	 * (four beams at different tilts); every sample has the complex value (re, 0).
	 */
	public static Path raw1File(Path file, int pings, float re) throws IOException {
		RawFileConfiguration rfc = configuration(4);
		PingConfiguration config = new PingConfiguration(List.of(rfc));
		try (FileDatagramWriter writer = new FileDatagramWriter(file)) {
			writer.writeConfiguration(config);
			for (int n = 0; n < pings; n++) {
				// Ping n falls at T0 + (n + 1) s; ping 0 at one second past T0.
				long t = T0 + (n + 1) * PING_TICKS;
				Ping ping = new Ping(new DefaultPingIndex(t, n + 1, 0.01 * n, new GeoPoint(LON, LAT + 0.001 * n)), config);
				for (int ch = 1; ch <= 4; ch++) {
					// Even pings: beam mode 0, tilt 10, bearing -90·(ch - 1). Odd pings: beam mode
					// 2, tilts 10 to 40, bearing 0.
					ping.add(raw1(t, ch, n % 2 == 0 ? 0 : 2, n % 2 == 0 ? 10f : 10f * ch, n % 2 == 0 ? -90f * (ch - 1) : 0f, re));
				}
				writer.writePing(ping);
			}
		}
		return file;
	}

	public static Raw1Datagram raw1(long t, int channel, int beamMode, float tilt, float bearing, float re) {
		Raw1Datagram d = new Raw1Datagram(t);
		d.channel = (short) channel;
		d.beamMode = (short) beamMode;
		d.frequency = 26000f;
		d.transmitPower = 2000f;
		d.pulseLength = 0.002f;
		d.bandWidth = 2000f;
		d.sampleInterval = 0.0002f;
		d.soundVelocity = 1500f;
		d.absorptionCoefficient = 0.004f;
		d.beamTilt = tilt;
		d.beamBearing = bearing;
		d.gainTx = 10f;
		d.gainRx = 12f;
		d.equivalentBeamAngle = -20f;
		d.count = 30;
		// Interleaved real and imaginary parts, two floats a sample; the imaginary parts stay 0.
		d.data = new float[2 * d.count];
		for (int i = 0; i < d.count; i++) {
			d.data[2 * i] = re;
		}
		return d;
	}

	/**
	 * A fan sonar's PCO0 configuration: pings Horizontal (fan of four beams), Vertical (three beams) and Pencil (one beam),
	 * 26 kHz, 2 ms, 2000 W, fans sampled every 0.2 ms, receive gain 20 dB and equivalent beam angle -20 dB.
	 */
	public static final String PCO0 = """
			<PingConfiguration><TransceiverConfig>
			 <TxConfig>
			  <TxPingConfig pingName="Horizontal" beamWidthX="10" beamWidthY="360" frequency="26000" pulseDuration="0.002" actualBeamBandWidthRx="2000" steeringVectorHcs="1 0 0" txPower="2000"/>
			  <TxPingConfig pingName="Vertical" beamWidthX="60" beamWidthY="10" frequency="26000" pulseDuration="0.002" actualBeamBandWidthRx="2000" steeringVectorHcs="1 0 1" txPower="2000"/>
			  <TxPingConfig pingName="Pencil" beamWidthX="6" beamWidthY="6" frequency="26000" pulseDuration="0.002" actualBeamBandWidthRx="2000" steeringVectorHcs="0 0 1" txPower="2000"/>
			 </TxConfig>
			 <RxConfig>
			  <Fan fanName="Horizontal" sampleInterval="0.0002">%s</Fan>
			  <Fan fanName="Vertical" sampleInterval="0.0002">%s</Fan>
			  <Fan fanName="Pencil" sampleInterval="0.0002">%s</Fan>
			 </RxConfig>
			</TransceiverConfig></PingConfiguration>
			""".formatted(rxBeams("H", 4, "1 %d 0"), rxBeams("V", 3, "1 0 %d"), rxBeams("P", 1, "1 0 1"));

	/**
	 * The index i fills the %d of the direction, so H gives "1 0 0" to "1 3 0" and V gives "1 0 0"
	 * to "1 0 2". P's direction has no %d, and the unused argument is ignored.
	 */
	private static String rxBeams(String prefix, int count, String direction) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < count; i++) {
			s.append("<RxBeam beamName=\"").append(prefix).append(i + 1).append("\" steeringVectorHcs=\"")
					.append(direction.formatted(i)).append("\" gain=\"20\" equivalentBeamAngle=\"-20\" absorptionCoefficient=\"0.004\"/>");
		}
		return s.toString();
	}

	/**
	 * A raw file of fan pings: PCO0 in the configuration, and for each ping PIN0 and one SMSM RAW2 block per fan, every
	 * sample of beam b having the complex value (b + 1, 0); with {@code angles} also the SMSF/SMSB/SMSS/SMSP sectors.
	 */
	public static Path raw2File(Path file, int pings, int samples, boolean angles) throws IOException {
		RawFileConfiguration rfc = configuration(1);
		PingConfiguration config = new PingConfiguration(List.of(rfc, new Pco0Datagram(T0, ByteBuffer.wrap(PCO0.getBytes(StandardCharsets.UTF_8)))));
		try (FileDatagramWriter writer = new FileDatagramWriter(file)) {
			writer.writeConfiguration(config);
			for (int n = 0; n < pings; n++) {
				long t = T0 + (n + 1) * PING_TICKS;
				Ping ping = new Ping(new DefaultPingIndex(t, n + 1, 0.01 * n, new GeoPoint(LON, LAT + 0.001 * n)), config);
				ping.add(new Pin0Datagram(t, 1500, 10, 90));
				// {first beam, beam count} per fan, in PCO0 order: beams 0-3 Horizontal, 4-6
				// Vertical, 7 Pencil.
				int[][] fans = {{0, 4}, {4, 3}, {7, 1}};
				for (int[] fan : fans) {
					ping.add(raw2(t, "SMSM", fan[0], fan[1], samples, 0f));
					if (angles) {
						// Sector pairs with a phase difference: fore/aft 0.2 rad, starboard/port 0.1 rad
						ping.add(raw2(t, "SMSF", fan[0], fan[1], samples, 0.2f));
						ping.add(raw2(t, "SMSB", fan[0], fan[1], samples, 0f));
						ping.add(raw2(t, "SMSS", fan[0], fan[1], samples, 0.1f));
						ping.add(raw2(t, "SMSP", fan[0], fan[1], samples, 0f));
					}
				}
				writer.writePing(ping);
			}
		}
		return file;
	}

	private static Raw2Datagram raw2(long t, String id, int firstBeam, int beams, int samples, float phase) {
		float[] data = new float[2 * beams * samples];
		for (int b = 0; b < beams; b++) {
			for (int s = 0; s < samples; s++) {
				int i = 2 * (b * samples + s);
				// The amplitude is the overall beam index + 1, so Vertical's first beam (index 4)
				// gives 5. Phase 0 gives (amplitude, 0).
				data[i] = (float) ((firstBeam + b + 1) * Math.cos(phase));
				data[i + 1] = (float) ((firstBeam + b + 1) * Math.sin(phase));
			}
		}
		return new Raw2Datagram(t, new Raw2Datagram.BeamData(id, firstBeam, beams, 0, samples, data));
	}
}
