package no.torteno.korona.data.datagrams;

import java.nio.ByteBuffer;
import java.util.function.Function;

import no.torteno.korona.data.ping.items.PingItem;
import no.torteno.korona.data.ping.items.configuration.TransmitMode;

/**
 * The samples of one beam of a fish-finding sonar (RAW1): channel, beam mode (0 omni, 2 vertical), transmit and
 * receive settings, beam bearing and tilt, and {@code complexPerSample} values per sample (real and imaginary parts).
 * A plugin may set {@link #toPingItem} to turn it into its own channel data where a ping is built.
 */
public final class Raw1Datagram extends DatagramPingItem {

	public static final DatagramType DATAGRAM_TYPE = DatagramType.simple("RAW1", Raw1Datagram::new);
	/** Turns a RAW1 datagram into the item that a ping holds; by default the datagram itself. */
	public static Function<Raw1Datagram, ? extends PingItem> toPingItem = d -> d;

	public short channel;
	public short beamMode;
	public float frequency;
	public float transmitPower;
	public float pulseLength;
	public float bandWidth;
	public float sampleInterval;
	public float soundVelocity;
	public float absorptionCoefficient;
	public float heave;
	public float roll;
	public float pitch;
	public float temperature;
	public float heading;
	public TransmitMode transmitMode = TransmitMode.ACTIVE;
	public short beamWidthMode;
	public short noiseFilter;
	public float beamBearing;
	public float beamTilt;
	public float gainTx;
	public float gainRx;
	public float equivalentBeamAngle;
	public int offset;
	public int count;
	public int complexPerSample = 2;
	public float[] data = new float[0];

	public Raw1Datagram(long ntDate) {
		super(ntDate);
	}

	public Raw1Datagram(long ntDate, ByteBuffer b) {
		super(ntDate);
		channel = b.getShort();
		beamMode = b.getShort();
		frequency = b.getFloat();
		transmitPower = b.getFloat();
		pulseLength = b.getFloat();
		bandWidth = b.getFloat();
		sampleInterval = b.getFloat();
		soundVelocity = b.getFloat();
		absorptionCoefficient = b.getFloat();
		heave = b.getFloat();
		roll = b.getFloat();
		pitch = b.getFloat();
		temperature = b.getFloat();
		heading = b.getFloat();
		transmitMode = TransmitMode.values()[Math.clamp(b.getShort(), 0, TransmitMode.values().length - 1)];
		beamWidthMode = b.getShort();
		noiseFilter = b.getShort();
		b.getShort();
		beamBearing = b.getFloat();
		beamTilt = b.getFloat();
		gainTx = b.getFloat();
		gainRx = b.getFloat();
		equivalentBeamAngle = b.getFloat();
		offset = b.getInt();
		count = b.getInt();
		complexPerSample = b.getInt();
		data = new float[count * complexPerSample];
		b.asFloatBuffer().get(data);
		b.position(b.position() + 4 * data.length);
	}

	@Override
	public void write(ByteBuffer b) {
		b.putShort(channel).putShort(beamMode);
		for (float v : new float[] {frequency, transmitPower, pulseLength, bandWidth, sampleInterval, soundVelocity,
				absorptionCoefficient, heave, roll, pitch, temperature, heading}) {
			b.putFloat(v);
		}
		b.putShort((short) transmitMode.ordinal()).putShort(beamWidthMode).putShort(noiseFilter).putShort((short) 0);
		b.putFloat(beamBearing).putFloat(beamTilt).putFloat(gainTx).putFloat(gainRx).putFloat(equivalentBeamAngle);
		b.putInt(offset).putInt(count).putInt(complexPerSample);
		for (float v : data) {
			b.putFloat(v);
		}
	}

	@Override
	public DatagramType getDatagramType() {
		return DATAGRAM_TYPE;
	}

	/** Range between samples: sound velocity times sample interval over two. */
	public float getSampleDistance() {
		return soundVelocity * sampleInterval / 2;
	}

	/** Received power of each sample in dB: the sum of the squares of its values. */
	public float[] computePower() {
		float[] power = new float[data.length / Math.max(1, complexPerSample)];
		for (int i = 0; i < power.length; i++) {
			double sum = 0;
			for (int k = 0; k < complexPerSample; k++) {
				float v = data[i * complexPerSample + k];
				sum += v * v;
			}
			power[i] = (float) (10 * Math.log10(sum));
		}
		return power;
	}

	@Override
	public String toStringExtra() {
		return "channel " + channel + ", beam mode " + beamMode + ", " + count + " samples";
	}
}
