package no.torteno.korona.data.datagrams;

import java.nio.ByteBuffer;


/**
 * The noise of one channel of a ping (NQP0): the range from which noise was measured, the noise level
 * (the upper limit of noise, as linear noise power: PowerData.computeNoisePowerIndex) and its spread.
 */
public final class Nqp0Datagram extends DatagramPingItem implements PerChannelDatagram {

	public static final DatagramType DATAGRAM_TYPE = DatagramType.simple("NQP0", Nqp0Datagram::new);
	private final short channel;
	private final float startRange;
	private final float upperLimit;
	private final float deviation;

	public Nqp0Datagram(long ntDate, short channel, float startRange, float upperLimit, float deviation) {
		super(ntDate);
		this.channel = channel;
		this.startRange = startRange;
		this.upperLimit = upperLimit;
		this.deviation = deviation;
	}

	public Nqp0Datagram(long ntDate, ByteBuffer buffer) {
		this(ntDate, buffer.getShort(), buffer.getFloat(), buffer.getFloat(), buffer.getFloat());
	}

	@Override
	public void write(ByteBuffer buffer) {
		buffer.putShort(channel).putFloat(startRange).putFloat(upperLimit).putFloat(deviation);
	}

	@Override
	public DatagramType getDatagramType() {
		return DATAGRAM_TYPE;
	}

	@Override
	public int getChannel() {
		return channel;
	}

	public float getUpperLimit() {
		return upperLimit;
	}
}
