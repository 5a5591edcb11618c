package no.torteno.korona.data.datagrams;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * A datagram of a type that no reader knows; its body is kept so that it is written back unchanged.
 */
public final class UnknownDatagram extends DatagramPingItem {

	private static final Map<String, DatagramType> types = new HashMap<>();
	private final DatagramType type;
	private final byte[] body;

	public UnknownDatagram(String typeName, long ntDate, ByteBuffer body) {
		super(ntDate);
		synchronized (types) {
			this.type = types.computeIfAbsent(typeName, n -> DatagramType.simple(n, (t, b) -> new UnknownDatagram(n, t, b)));
		}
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
}
