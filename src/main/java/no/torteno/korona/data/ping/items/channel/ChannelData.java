package no.torteno.korona.data.ping.items.channel;

import java.nio.ByteBuffer;

import no.torteno.korona.data.datagrams.PerChannelDatagram;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.items.AbstractPingItem;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;
import no.torteno.korona.data.ping.items.configuration.RawFileTransducer;
import no.torteno.korona.data.ping.items.configuration.TransmitMode;

import org.jspecify.annotations.Nullable;

/**
 * The samples of one channel (transducer, beam) in one ping, with the settings they were recorded with.
 * Channels are numbered from 1; sample {@code i} of the data lies at sample number {@code offset + i}.
 */
public abstract class ChannelData extends AbstractPingItem implements PerChannelDatagram {

	private int channel;
	private float transducerDepth;
	private float frequency;
	private float transmitPower;
	private float pulseDuration;
	private float bandWidth;
	private float sampleInterval;
	private float soundVelocity;
	private float sampleDistance;
	private float absorptionCoefficient;
	private float heave;
	private float roll;
	private float pitch;
	private float temperature;
	private float heading;
	private TransmitMode transmitMode = TransmitMode.ACTIVE;
	private int offset;
	private int count;
	private @Nullable PingConfiguration pingConfiguration;
	private @Nullable Object readOnlyOwner;

	protected ChannelData(long ntDate) {
		super(ntDate);
	}

	/** A channel data item with the settings, channel and configuration of {@code other}. */
	protected ChannelData(ChannelData other) {
		super(other.getNTDate());
		copySettings(other);
	}

	protected final void copySettings(ChannelData o) {
		channel = o.channel;
		transducerDepth = o.transducerDepth;
		frequency = o.frequency;
		transmitPower = o.transmitPower;
		pulseDuration = o.pulseDuration;
		bandWidth = o.bandWidth;
		sampleInterval = o.sampleInterval;
		soundVelocity = o.soundVelocity;
		sampleDistance = o.sampleDistance;
		absorptionCoefficient = o.absorptionCoefficient;
		heave = o.heave;
		roll = o.roll;
		pitch = o.pitch;
		temperature = o.temperature;
		heading = o.heading;
		transmitMode = o.transmitMode;
		offset = o.offset;
		count = o.count;
		pingConfiguration = o.pingConfiguration;
	}

	/** Name of the kind of data, for display. */
	public abstract String getDataTypeName();

	@Override
	public abstract ChannelData makeCopy();

	/** The data as Sv samples. */
	public abstract @Nullable PowerData getPowerData();

	/** Drops the split-beam angles of the samples. */
	public abstract void removeAngles();

	/** Keeps only the samples from {@code start} to {@code end} (exclusive). */
	public abstract void reduceData(int start, int end);

	/** Marks the data as derived from {@code owner}: changing it afterwards is an error. */
	public void setReadOnly(Object owner) {
		readOnlyOwner = owner;
	}

	protected void throwExceptionIfReadOnly() {
		if (readOnlyOwner != null) {
			throw new IllegalStateException("Channel data " + channel + " is read-only, made from " + readOnlyOwner);
		}
	}

	/** The configuration of the ping that holds this item; set when the item is added to a ping. */
	public PingConfiguration getPingConfiguration() {
		if (pingConfiguration == null) {
			throw new IllegalStateException("Channel data " + channel + " is not in a ping");
		}
		return pingConfiguration;
	}

	public void setPingConfiguration(PingConfiguration pingConfiguration) {
		this.pingConfiguration = pingConfiguration;
	}

	/** The transducer of this channel in the ping configuration, if there is one. */
	public @Nullable RawFileTransducer getTransducer() {
		if (pingConfiguration == null) {
			return null;
		}
		RawFileConfiguration rfc = pingConfiguration.getRawFileConfiguration();
		return channel >= 1 && channel <= rfc.getTransducerCount() ? rfc.getTransducers().get(channel - 1) : null;
	}

	public float getSampleRange(int index) {
		return (offset + index) * sampleDistance;
	}

	/** Depth of sample {@code index} for a vertical beam below the heave-corrected transducer. */
	public float getSampleDepth(int index) {
		return getHeaveCorrectedTransducerDepth() + getSampleRange(index);
	}

	public float getHeaveCorrectedTransducerDepth() {
		return transducerDepth + heave;
	}

	public float getMinRange() {
		return getSampleRange(0);
	}

	public float getMaxRange() {
		return getSampleRange(count);
	}

	public float getMaxDepth() {
		return getSampleDepth(count);
	}

	/** The sample index (from the first sample of the data) at {@code range}, as a fraction. */
	public float rangeToSampleIndexAsFloat(float range) {
		return sampleDistance > 0 ? range / sampleDistance - offset : 0f;
	}

	/** The index of the sample nearest to {@code range}. */
	public int rangeToSampleIndex(float range) {
		return Math.round(rangeToSampleIndexAsFloat(range));
	}

	/** The index of the sample at {@code depth} of a vertical beam; it may lie outside the samples. */
	public int depthToSampleIndex(float depth) {
		return rangeToSampleIndex(depth - getHeaveCorrectedTransducerDepth());
	}

	/** The index of the sample at {@code depth} of a vertical beam, within the samples. */
	public int depthToClampedSampleIndex(float depth) {
		return Math.clamp(depthToSampleIndex(depth), 0, Math.max(0, count - 1));
	}

	/** The index of the sample whose interval holds {@code range}. */
	public int rangeToContainingSampleIndex(float range) {
		return (int) Math.floor(rangeToSampleIndexAsFloat(range));
	}

	@Override
	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		throwExceptionIfReadOnly();
		this.channel = channel;
	}

	public float getTransducerDepth() {
		return transducerDepth;
	}

	public void setTransducerDepth(float transducerDepth) {
		this.transducerDepth = transducerDepth;
	}

	public float getFrequency() {
		return frequency;
	}

	public void setFrequency(float frequency) {
		this.frequency = frequency;
	}

	public float getTransmitPower() {
		return transmitPower;
	}

	public void setTransmitPower(float transmitPower) {
		this.transmitPower = transmitPower;
	}

	public float getPulseDuration() {
		return pulseDuration;
	}

	public void setPulseDuration(float pulseDuration) {
		this.pulseDuration = pulseDuration;
	}

	public float getBandWidth() {
		return bandWidth;
	}

	public void setBandWidth(float bandWidth) {
		this.bandWidth = bandWidth;
	}

	public float getSampleInterval() {
		return sampleInterval;
	}

	public void setSampleInterval(float sampleInterval) {
		this.sampleInterval = sampleInterval;
		sampleDistance = soundVelocity * sampleInterval / 2;
	}

	public float getSoundVelocity() {
		return soundVelocity;
	}

	public void setSoundVelocity(float soundVelocity) {
		this.soundVelocity = soundVelocity;
		sampleDistance = soundVelocity * sampleInterval / 2;
	}

	/** Range between two samples: sound velocity times sample interval over two. */
	public float getSampleDistance() {
		return sampleDistance;
	}

	/** Sets the range between samples; the sample interval follows from the sound velocity. */
	public void setSampleDistance(float sampleDistance) {
		this.sampleDistance = sampleDistance;
		if (soundVelocity > 0) {
			sampleInterval = 2 * sampleDistance / soundVelocity;
		}
	}

	public float getAbsorptionCoefficient() {
		return absorptionCoefficient;
	}

	public void setAbsorptionCoefficient(float absorptionCoefficient) {
		this.absorptionCoefficient = absorptionCoefficient;
	}

	public float getHeave() {
		return heave;
	}

	public void setHeave(float heave) {
		this.heave = heave;
	}

	public float getRoll() {
		return roll;
	}

	public void setRoll(float roll) {
		this.roll = roll;
	}

	public float getPitch() {
		return pitch;
	}

	public void setPitch(float pitch) {
		this.pitch = pitch;
	}

	public float getTemperature() {
		return temperature;
	}

	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}

	public float getHeading() {
		return heading;
	}

	public void setHeading(float heading) {
		this.heading = heading;
	}

	public TransmitMode getTransmitMode() {
		return transmitMode;
	}

	public void setTransmitMode(TransmitMode transmitMode) {
		this.transmitMode = transmitMode;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Reads the settings in the layout of the EK60 sample datagram (RAW0) up to the sample count: channel, mode,
	 * transducer depth, frequency, transmit power, pulse length, band width, sample interval, sound velocity,
	 * absorption, heave, roll, pitch, temperature, then the transmit mode and heading in the trawl fields.
	 * @return the mode field
	 */
	protected final int readSettings(ByteBuffer b) {
		channel = b.getShort();
		int mode = b.getShort();
		transducerDepth = b.getFloat();
		frequency = b.getFloat();
		transmitPower = b.getFloat();
		pulseDuration = b.getFloat();
		bandWidth = b.getFloat();
		float interval = b.getFloat();
		setSoundVelocity(b.getFloat());
		setSampleInterval(interval);
		absorptionCoefficient = b.getFloat();
		heave = b.getFloat();
		roll = b.getFloat();
		pitch = b.getFloat();
		temperature = b.getFloat();
		transmitMode = TransmitMode.values()[Math.clamp(b.getShort(), 0, TransmitMode.values().length - 1)];
		b.getShort();
		heading = b.getFloat();
		b.getFloat();
		offset = b.getInt();
		count = b.getInt();
		return mode;
	}

	/** Writes the settings as {@link #readSettings} reads them. */
	protected final void writeSettings(ByteBuffer b, int mode) {
		b.putShort((short) channel).putShort((short) mode);
		b.putFloat(transducerDepth).putFloat(frequency).putFloat(transmitPower).putFloat(pulseDuration).putFloat(bandWidth);
		b.putFloat(sampleInterval).putFloat(soundVelocity).putFloat(absorptionCoefficient);
		b.putFloat(heave).putFloat(roll).putFloat(pitch).putFloat(temperature);
		b.putShort((short) transmitMode.ordinal()).putShort((short) 0).putFloat(heading).putFloat(0f);
		b.putInt(offset).putInt(count);
	}
}
