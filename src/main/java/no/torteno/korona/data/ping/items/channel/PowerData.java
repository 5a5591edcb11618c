package no.torteno.korona.data.ping.items.channel;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import no.torteno.korona.data.datagrams.BaseDatagram;
import no.torteno.korona.data.datagrams.ChannelDatagram;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.items.configuration.RawFileTransducer;

import org.jspecify.annotations.Nullable;

/**
 * The Sv samples of one channel, with optional split-beam angles. In a raw file it is an EK60 sample datagram
 * (RAW0) whose power values follow from Sv through the EK60 equation with the channel's transducer.
 */
public final class PowerData extends ChannelData {

	private static final double POWER_STEP = 10 * Math.log10(2) / 256;
	private static final float ANGLE_STEP = 180f / 128;
	private float @Nullable [] sv;
	private float @Nullable [] logSv;
	private float @Nullable [] electricAngles;

	public PowerData(long ntDate) {
		super(ntDate);
	}

	/** Power data with the settings of {@code source} and no samples yet. */
	public PowerData(ChannelData source) {
		super(source);
	}

	private PowerData(PowerData source, boolean samples, boolean angles) {
		super(source);
		if (samples) {
			sv = source.getSv().clone();
		}
		if (angles && source.electricAngles != null) {
			electricAngles = source.electricAngles.clone();
		}
	}

	public static float svToLogSv(float sv) {
		return (float) (10 * Math.log10(sv));
	}

	public static float logSvToSv(float logSv) {
		return (float) Math.pow(10, logSv / 10);
	}

	/** Linear Sv of the samples; the array is the data itself. */
	public float[] getSv() {
		if (sv == null || sv.length != getCount()) {
			float[] log = logSv;
			float[] result = new float[getCount()];
			if (log != null) {
				for (int i = 0; i < Math.min(log.length, result.length); i++) {
					result[i] = logSvToSv(log[i]);
				}
			}
			sv = result;
		}
		return sv;
	}

	public void setSv(float[] sv) {
		throwExceptionIfReadOnly();
		this.sv = sv;
		this.logSv = null;
		setCount(sv.length);
	}

	/** Sv of the samples in dB; a copy kept until the data changes. */
	public float[] getLogSv() {
		if (logSv == null || logSv.length != getCount()) {
			float[] linear = getSv();
			float[] result = new float[linear.length];
			for (int i = 0; i < result.length; i++) {
				result[i] = svToLogSv(linear[i]);
			}
			logSv = result;
		}
		return logSv;
	}

	public void setLogSv(float[] logSv) {
		throwExceptionIfReadOnly();
		// getSv() converts on first use
		this.sv = null;
		this.logSv = logSv;
		setCount(logSv.length);
	}

	/** Sets the split-beam electrical angles in degrees, athwartship and alongship for each sample. */
	public void setElectricAngles(float @Nullable [] electricAngles) {
		this.electricAngles = electricAngles;
	}

	/**
	 * The linear noise power of the samples: Sv less the range terms of the time-varied gain (20 log r + 2 alpha r),
	 * which is flat in range where the samples are noise.
	 */
	public float[] computeNoisePowerIndex() {
		float[] log = getLogSv();
		float[] result = new float[log.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = logSvToSv(log[i] - tvg(i));
		}
		return result;
	}

	private float tvg(int index) {
		double r = Math.max(getSampleRange(index), getSampleDistance());
		return (float) (20 * Math.log10(r) + 2 * getAbsorptionCoefficient() * r);
	}

	@Override
	public String getDataTypeName() {
		return "Sv";
	}

	@Override
	public PowerData makeCopy() {
		return makeCopyWithAllData();
	}

	public PowerData makeCopyWithAllData() {
		return new PowerData(this, true, true);
	}

	/** A copy with the settings and no samples or angles. */
	public PowerData makeCopyWithNoData() {
		PowerData copy = new PowerData(this, false, false);
		copy.setCount(0);
		return copy;
	}

	/** A copy with the settings and angles and zero Sv samples. */
	public PowerData makeCopyWithAnglesOnly() {
		return new PowerData(this, false, true);
	}

	@Override
	public PowerData getPowerData() {
		return this;
	}

	@Override
	public void removeAngles() {
		throwExceptionIfReadOnly();
		electricAngles = null;
	}

	@Override
	public void reduceData(int start, int end) {
		throwExceptionIfReadOnly();
		float[] data = Arrays.copyOfRange(getSv(), start, end);
		if (electricAngles != null) {
			electricAngles = Arrays.copyOfRange(electricAngles, 2 * start, 2 * end);
		}
		setOffset(getOffset() + start);
		setSv(data);
	}

	/** The constant of the EK60 equation: 10 log(Pt lambda^2 c tau psi / 32 pi^2) + 2 G + 2 Sa. */
	private double svConstant(@Nullable RawFileTransducer t) {
		RawFileTransducer transducer = t != null ? t : new RawFileTransducer();
		double lambda = getSoundVelocity() / getFrequency();
		double psi = Math.pow(10, transducer.getEquivalentBeamAngle() / 10);
		return 10 * Math.log10(getTransmitPower() * lambda * lambda * getSoundVelocity() * getPulseDuration() * psi / (32 * Math.PI * Math.PI))
				+ 2 * transducer.getGainForPulseDuration(getPulseDuration()) + 2 * transducer.getSaCorrection(getPulseDuration());
	}

	@Override
	public List<BaseDatagram> toDatagrams() {
		double constant = svConstant(getTransducer());
		float[] log = getLogSv();
		int mode = (log.length > 0 ? 1 : 0) | (electricAngles != null ? 2 : 0);
		ByteBuffer b = ByteBuffer.allocate(72 + 4 * log.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		writeSettings(b, mode);
		if ((mode & 1) != 0) {
			for (int i = 0; i < log.length; i++) {
				double power = log[i] - tvg(i) + constant;
				b.putShort((short) Math.clamp(Math.round(power / POWER_STEP), Short.MIN_VALUE, Short.MAX_VALUE));
			}
		}
		if (electricAngles != null) {
			for (int i = 0; i < getCount(); i++) {
				b.put((byte) Math.round(electricAngles[2 * i] / ANGLE_STEP)).put((byte) Math.round(electricAngles[2 * i + 1] / ANGLE_STEP));
			}
		}
		return List.of(new ChannelDatagram(ChannelDatagram.RAW0, getNTDate(), b.flip()));
	}

	/** Sets the Sv samples from received power in dB, by the EK60 equation with the channel's transducer. */
	void setPower(double[] powerDb) {
		double constant = svConstant(getTransducer());
		float[] log = new float[powerDb.length];
		for (int i = 0; i < log.length; i++) {
			log[i] = (float) (powerDb[i] + tvg(i) - constant);
		}
		setLogSv(log);
	}

	/** Reads the body of a RAW0 datagram, with the transducers of {@code configuration} for the conversion to Sv. */
	public static PowerData read(long ntDate, ByteBuffer body, PingConfiguration configuration) {
		PowerData data = new PowerData(ntDate);
		int mode = data.readSettings(body);
		data.setPingConfiguration(configuration);
		int count = data.getCount();
		double[] power = new double[(mode & 1) != 0 ? count : 0];
		for (int i = 0; i < power.length; i++) {
			power[i] = body.getShort() * POWER_STEP;
		}
		if ((mode & 2) != 0) {
			float[] angles = new float[2 * count];
			for (int i = 0; i < angles.length; i++) {
				angles[i] = body.get() * ANGLE_STEP;
			}
			data.electricAngles = angles;
		}
		data.setPower(power);
		data.setCount(count);
		return data;
	}
}
