package no.torteno.korona.data.ping.items.channel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

import no.torteno.korona.data.datagrams.BaseDatagram;
import no.torteno.korona.data.datagrams.ChannelDatagram;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.tools.range.FloatRange;

import org.jspecify.annotations.Nullable;

/**
 * The complex samples of a broadband (chirp) channel, per transducer sector, with the frequency band sent.
 * In a raw file it is a CPX0 datagram: the channel settings, the band, the sector count and the samples.
 */
public final class BroadbandData extends ChannelData {

	private float frequencyStart;
	private float frequencyEnd;
	private int sectorCount = 1;
	private float[] samples = new float[0];
	private @Nullable PowerData powerData;

	public BroadbandData(long ntDate) {
		super(ntDate);
	}

	private BroadbandData(BroadbandData other) {
		super(other);
		frequencyStart = other.frequencyStart;
		frequencyEnd = other.frequencyEnd;
		sectorCount = other.sectorCount;
		samples = other.samples.clone();
	}

	public FloatRange getFrequencyRange() {
		return FloatRange.of(frequencyStart, frequencyEnd);
	}

	public void setFrequencyRange(float start, float end) {
		frequencyStart = start;
		frequencyEnd = end;
	}

	public int getSectorCount() {
		return sectorCount;
	}

	/** Samples as real and imaginary parts, for each sample the sectors in turn. */
	public float[] getComplexSamples() {
		return samples;
	}

	public void setComplexSamples(float[] samples, int sectorCount) {
		throwExceptionIfReadOnly();
		this.samples = samples;
		this.sectorCount = sectorCount;
		setCount(samples.length / (2 * sectorCount));
		powerData = null;
	}

	@Override
	public String getDataTypeName() {
		return "Broadband";
	}

	@Override
	public BroadbandData makeCopy() {
		return new BroadbandData(this);
	}

	/** Sv from the mean power of the sectors. */
	@Override
	public PowerData getPowerData() {
		if (powerData == null) {
			PowerData result = new PowerData(this);
			double[] power = new double[getCount()];
			for (int i = 0; i < power.length; i++) {
				double sum = 0;
				for (int s = 0; s < sectorCount; s++) {
					float re = samples[2 * (i * sectorCount + s)];
					float im = samples[2 * (i * sectorCount + s) + 1];
					sum += re * re + im * im;
				}
				power[i] = 10 * Math.log10(sum / sectorCount);
			}
			result.setPower(power);
			result.setReadOnly(this);
			powerData = result;
		}
		return powerData;
	}

	/** Broadband samples keep their phases; angles follow from them and are not stored apart. */
	@Override
	public void removeAngles() {
		throwExceptionIfReadOnly();
	}

	@Override
	public void reduceData(int start, int end) {
		throwExceptionIfReadOnly();
		samples = Arrays.copyOfRange(samples, 2 * sectorCount * start, 2 * sectorCount * end);
		setOffset(getOffset() + start);
		setCount(end - start);
		powerData = null;
	}

	@Override
	public List<BaseDatagram> toDatagrams() {
		ByteBuffer b = ByteBuffer.allocate(84 + 4 * samples.length).order(ByteOrder.LITTLE_ENDIAN);
		writeSettings(b, 0);
		b.putFloat(frequencyStart).putFloat(frequencyEnd).putInt(sectorCount);
		for (float v : samples) {
			b.putFloat(v);
		}
		return List.of(new ChannelDatagram(ChannelDatagram.CPX0, getNTDate(), b.flip()));
	}

	/** Reads the body of a CPX0 datagram. */
	public static BroadbandData read(long ntDate, ByteBuffer body, PingConfiguration configuration) {
		BroadbandData data = new BroadbandData(ntDate);
		data.readSettings(body);
		data.setPingConfiguration(configuration);
		data.frequencyStart = body.getFloat();
		data.frequencyEnd = body.getFloat();
		data.sectorCount = body.getInt();
		data.samples = new float[2 * data.sectorCount * data.getCount()];
		body.asFloatBuffer().get(data.samples);
		return data;
	}
}
