package no.torteno.korona.data.datagrams;

import java.nio.ByteBuffer;

import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.items.channel.BroadbandData;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.korona.data.ping.items.channel.PowerData;

/**
 * A datagram of channel samples as stored: EK60 sample data (RAW0) or broadband complex samples (CPX0).
 * Its body becomes channel data with the ping configuration that converts it.
 */
public final class ChannelDatagram extends BaseDatagram {

	public static final DatagramType RAW0 = DatagramType.simple("RAW0", (t, b) -> new ChannelDatagram(ChannelDatagram.RAW0, t, b));
	public static final DatagramType CPX0 = DatagramType.simple("CPX0", (t, b) -> new ChannelDatagram(ChannelDatagram.CPX0, t, b));
	private final DatagramType type;
	private final byte[] body;

	public ChannelDatagram(DatagramType type, long ntDate, ByteBuffer body) {
		super(ntDate);
		this.type = type;
		this.body = new byte[body.remaining()];
		body.get(this.body);
	}

	@Override
	public DatagramType getDatagramType() {
		return type;
	}

	@Override
	public void write(ByteBuffer buffer) {
		buffer.put(body);
	}

	public ChannelData toChannelData(PingConfiguration configuration) {
		ByteBuffer b = ByteBuffer.wrap(body).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		return type == CPX0 ? BroadbandData.read(getNTDate(), b, configuration) : PowerData.read(getNTDate(), b, configuration);
	}
}
