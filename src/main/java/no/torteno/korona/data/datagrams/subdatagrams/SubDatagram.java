package no.torteno.korona.data.datagrams.subdatagrams;

import java.nio.ByteBuffer;
import java.util.function.IntFunction;

import no.torteno.korona.data.datagrams.DatagramPingItem;
import no.torteno.korona.data.datagrams.DatagramType;

import org.jspecify.annotations.Nullable;

/**
 * The SUB0 datagram that holds one sub-datagram: its sub-type number (16 bits), then its body. A sub-datagram
 * of a type that no plugin registered is kept as this datagram, so that it is written back unchanged.
 */
public final class SubDatagram extends DatagramPingItem {

	public static final DatagramType DATAGRAM_TYPE = DatagramType.simple("SUB0", (t, b) -> new SubDatagram(t, b, id -> null));
	private final @Nullable BaseSubDatagram item;
	private final byte @Nullable [] body;
	private final int subTypeId;

	SubDatagram(BaseSubDatagram item) {
		super(item.getNTDate());
		this.item = item;
		this.body = null;
		this.subTypeId = item.getDatagramSubType().getId();
	}

	/** Reads a SUB0 body, with the sub-types that {@code subTypes} finds by number. */
	public SubDatagram(long ntDate, ByteBuffer buffer, IntFunction<@Nullable DatagramSubType> subTypes) {
		super(ntDate);
		subTypeId = buffer.getShort();
		DatagramSubType type = subTypes.apply(subTypeId);
		if (type != null) {
			item = type.read(ntDate, buffer);
			body = null;
		} else {
			item = null;
			body = new byte[buffer.remaining()];
			buffer.get(body);
		}
	}

	/** The sub-datagram; null if its type is not known. */
	public @Nullable BaseSubDatagram getItem() {
		return item;
	}

	@Override
	public void write(ByteBuffer buffer) {
		buffer.putShort((short) subTypeId);
		if (item != null) {
			item.write(buffer);
		} else if (body != null) {
			buffer.put(body);
		}
	}

	@Override
	public DatagramType getDatagramType() {
		return DATAGRAM_TYPE;
	}
}
