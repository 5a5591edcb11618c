package no.torteno.raw1.channel;

import java.util.Arrays;
import java.util.List;

import no.torteno.profos.data.EchoType;
import no.torteno.korona.data.datagrams.BaseDatagram;
import no.torteno.korona.data.datagrams.Raw1Datagram;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.korona.data.ping.items.channel.PowerData;

import org.jspecify.annotations.Nullable;

public final class Raw1ChannelData extends ChannelData {

private final Raw1Datagram datagram;
private @Nullable PowerData powerData;

public Raw1ChannelData(Raw1Datagram datagram) {
	super(datagram.getNTDate());
	this.datagram = datagram;
	setChannel(datagram.channel);							// channel (note: this / profosChannel is 1-based in datagrams)
	setTransducerDepth(0f);									// transducer depth
	setFrequency(datagram.frequency);						// frequency
	setTransmitPower(datagram.transmitPower);				// transmit power
	setPulseDuration(datagram.pulseLength);					// pulse duration
	setBandWidth(datagram.bandWidth);						// band width
	setSampleInterval(datagram.sampleInterval);				// sample interval
	setSoundVelocity(datagram.soundVelocity);				// sound velocity
	setAbsorptionCoefficient(datagram.absorptionCoefficient);	// absorption coefficient
	setHeave(datagram.heave);
	setRoll(datagram.roll);
	setPitch(datagram.pitch);
	setTemperature(datagram.temperature);
	setHeading(datagram.heading);

	this.setTransmitMode(datagram.transmitMode);
	this.setOffset(datagram.offset);
	this.setCount(datagram.count);
}

@Override public void setChannel(int channel) {
	super.setChannel(channel);
	datagram.channel = (short)channel;
}

@Override public List<BaseDatagram> toDatagrams() {
	return List.of(datagram);
}

@Override public String getDataTypeName() {
	return "RAW1";
}

@Override public ChannelData makeCopy() {
	return new Raw1ChannelData((Raw1Datagram) datagram.makeCopy());
}

/**
 * Makes power data if not already computed.
 *
 * @return power data
 */
@Override public PowerData getPowerData() {
	PowerData result = powerData;
	if (result == null) {
		result = new PowerData(this);
		computePowerData(result);
		result.setReadOnly(this);
		powerData = result;
	}
	return result;
}

private void computePowerData(PowerData data) {
	Raw1PowerCalculator calculator = new Raw1PowerCalculator(getPingConfiguration().getRawFileConfiguration(), datagram, EchoType.Sv);
	float [] logSv = calculator.toChannelPower(datagram);
	data.setOffset(0);
	data.setLogSv(logSv);
}

public Raw1Datagram getDatagram() {
	return datagram;
}

@Override public void removeAngles() {
	throwExceptionIfReadOnly();
	// FixMe: unimplemented
}

/**
 * Reduce range of data samples to be stored.
 *
 * @param start first index to retain
 * @param end last index (exclusive) to retain
 */
@Override public void reduceData(int start, int end) {
	throwExceptionIfReadOnly();
	datagram.offset += start;
	datagram.count = end - start;
	datagram.data = Arrays.copyOfRange(datagram.data, datagram.complexPerSample * start, datagram.complexPerSample * end);
	setOffset(datagram.offset);
	setCount(datagram.count);
	powerData = null;
}

}
