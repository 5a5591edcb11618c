package no.torteno.korona.data.datagrams;

import java.nio.ByteBuffer;

import no.torteno.korona.data.formats.ek60.io.ByteBufferUtils;

/**
 * A block of complex samples of consecutive beams of a fan sonar (RAW2): message id (such as SMSM for the
 * sum of the sectors), first beam and beam count, first sample and sample count, then for each beam its samples
 * as real and imaginary parts.
 */
public final class Raw2Datagram extends DatagramPingItem {

	public static final DatagramType DATAGRAM_TYPE = DatagramType.simple("RAW2", Raw2Datagram::new);
	public final BeamData message;

	public Raw2Datagram(long ntDate, BeamData message) {
		super(ntDate);
		this.message = message;
	}

	public Raw2Datagram(long ntDate, ByteBuffer b) {
		super(ntDate);
		String id = ByteBufferUtils.readCString(b, 4);
		int beamIndexStart = b.getInt();
		int beamCount = b.getInt();
		int sampleIndexStart = b.getInt();
		int sampleCount = b.getInt();
		float[] data = new float[2 * beamCount * sampleCount];
		b.asFloatBuffer().get(data);
		b.position(b.position() + 4 * data.length);
		message = new BeamData(id, beamIndexStart, beamCount, sampleIndexStart, sampleCount, data);
	}

	@Override
	public void write(ByteBuffer b) {
		ByteBufferUtils.writeCString(b, message.id, 4);
		b.putInt(message.beamIndexStart).putInt(message.beamCount).putInt(message.sampleIndexStart).putInt(message.sampleCount);
		for (float v : message.data) {
			b.putFloat(v);
		}
	}

	@Override
	public DatagramType getDatagramType() {
		return DATAGRAM_TYPE;
	}

	/** The content of a RAW2 datagram. */
	public static final class BeamData {
		public final String id;
		public final int beamIndexStart;
		public final int beamCount;
		public final int sampleIndexStart;
		public final int sampleCount;
		public final float[] data;

		public BeamData(String id, int beamIndexStart, int beamCount, int sampleIndexStart, int sampleCount, float[] data) {
			this.id = id;
			this.beamIndexStart = beamIndexStart;
			this.beamCount = beamCount;
			this.sampleIndexStart = sampleIndexStart;
			this.sampleCount = sampleCount;
			this.data = data;
		}
	}
}
