/*
 * Keeps one bottom range per channel of a ping. It is registered as sub type 1 and stored as a
 * count followed by the floats through the shared byte buffer helpers.
 */
package no.torteno.korona.data.datagrams.subdatagrams.range;

import java.nio.ByteBuffer;

import no.torteno.korona.data.datagrams.subdatagrams.BaseSubDatagram;
import no.torteno.korona.data.datagrams.subdatagrams.DatagramSubType;
import no.torteno.korona.data.formats.ek60.io.ByteBufferUtils;

/**
 * The range (m) to the bottom along each channel of a ping; element {@code i} is channel {@code i + 1}.
 */
public final class BottomRangesSubDatagram extends BaseSubDatagram {

	public static final DatagramSubType DATAGRAM_SUB_TYPE = new DatagramSubType(1, "Bottom ranges", BottomRangesSubDatagram::new);
	private final float[] channelRanges;

	public BottomRangesSubDatagram(long ntDate, float[] channelRanges) {
		super(ntDate);
		// The array is kept as given, not copied, so the caller and getChannelRanges share it.
		this.channelRanges = channelRanges;
	}

	private BottomRangesSubDatagram(long ntDate, ByteBuffer buffer) {
		// Reading goes through the helper paired with the one write uses.
		this(ntDate, ByteBufferUtils.readCountAndFloatArray(buffer));
	}

	@Override
	public DatagramSubType getDatagramSubType() {
		return DATAGRAM_SUB_TYPE;
	}

	@Override
	public void write(ByteBuffer buffer) {
		ByteBufferUtils.writeCountAndFloatArray(buffer, channelRanges);
	}

	public float[] getChannelRanges() {
		return channelRanges;
	}
}
