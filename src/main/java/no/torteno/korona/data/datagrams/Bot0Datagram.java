package no.torteno.korona.data.datagrams;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The bottom depth of each channel of a ping (BOT0, as in EK60 .bot files): a channel count and the depths in metres.
 */
public class Bot0Datagram extends DatagramPingItem {

	public static final DatagramType DATAGRAM_TYPE = DatagramType.simple("BOT0", Bot0Datagram::new);
	private final double[] channelDepths;

	public Bot0Datagram(long ntDate, double[] channelDepths) {
		super(ntDate);
		this.channelDepths = channelDepths;
	}

	/** Zero depths for {@code channelCount} channels. */
	public Bot0Datagram(long ntDate, int channelCount) {
		this(ntDate, new double[channelCount]);
	}

	public Bot0Datagram(long ntDate, ByteBuffer buffer) {
		super(ntDate);
		channelDepths = new double[buffer.getInt()];
		buffer.asDoubleBuffer().get(channelDepths);
		buffer.position(buffer.position() + 8 * channelDepths.length);
	}

	@Override
	public void write(ByteBuffer buffer) {
		buffer.putInt(channelDepths.length);
		for (double depth : channelDepths) {
			buffer.putDouble(depth);
		}
	}

	@Override
	public DatagramType getDatagramType() {
		return DATAGRAM_TYPE;
	}

	public double[] getChannelDepths() {
		return channelDepths;
	}

	/** A copy with one more channel at the end, whose depth is that of {@code channel}. */
	public Bot0Datagram copyWithAddedChannel(int channel) {
		double[] depths = Arrays.copyOf(channelDepths, channelDepths.length + 1);
		depths[channelDepths.length] = channel >= 1 && channel <= channelDepths.length ? channelDepths[channel - 1] : 0;
		return new Bot0Datagram(getNTDate(), depths);
	}

	@Override
	public String toStringExtra() {
		return Arrays.toString(channelDepths);
	}
}
