/*
 * DEP1 datagram that adds a channel number to the base per-channel depth datagram. The channel is
 * serialised as an int after the base fields.
 */
package no.torteno.promus.ping;

import java.nio.ByteBuffer;

import no.torteno.korona.data.datagrams.BaseDepPerChannelDatagram;
import no.torteno.korona.data.datagrams.DatagramType;

public final class ChannelDepthDatagram extends BaseDepPerChannelDatagram {

	public static final DatagramType DATAGRAM_TYPE =
		DatagramType.simple("DEP1", ChannelDepthDatagram::new);
	private int channel;

	public ChannelDepthDatagram(long ntdt, int channel) {
		super(ntdt);
		this.channel = channel;
	}

	/**
	 * The copy carries over the date, channel, minimum depth and depth.
	 */
	public ChannelDepthDatagram(ChannelDepthDatagram other) {
		this(other.getNTDate(), other.getChannel());
		setMinimumDepth(other.getMinimumDepth());
		setDepth(other.getDepth());
	}

	public ChannelDepthDatagram(long ntdt, ByteBuffer buffer) {
		super(ntdt, buffer);
		// Read after the base fields, matching the order in which write appends the channel.
		this.channel = buffer.getInt();
	}

	@Override
	public void write(ByteBuffer buffer) {
		super.write(buffer);
		buffer.putInt(channel);
	}

	@Override
	public DatagramType getDatagramType() {
		return DATAGRAM_TYPE;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	@Override
	public String toStringExtra() {
		return "channel: " + channel + ", depth: " + getDepth() + " m, minDepth: " + getMinimumDepth() + " m";
	}
}
