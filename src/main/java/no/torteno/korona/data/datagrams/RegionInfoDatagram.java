package no.torteno.korona.data.datagrams;

import java.nio.ByteBuffer;

/**
 * A region (school) found in a ping by a region module (RIN0): whether it was accepted, and its mean Sv
 * (linear), length, largest height and area.
 */
public final class RegionInfoDatagram extends DatagramPingItem {

	public static final DatagramType DATAGRAM_TYPE = DatagramType.simple("RIN0", RegionInfoDatagram::new);
	private final boolean accepted;
	private final Values values;

	public RegionInfoDatagram(long ntDate, boolean accepted, Values values) {
		super(ntDate);
		this.accepted = accepted;
		this.values = values;
	}

	public RegionInfoDatagram(long ntDate, ByteBuffer b) {
		this(ntDate, b.get() != 0, new Values(b.getFloat(), b.getFloat(), b.getFloat(), b.getFloat()));
	}

	@Override
	public void write(ByteBuffer b) {
		b.put((byte) (accepted ? 1 : 0)).putFloat(values.meanSv).putFloat(values.length).putFloat(values.maxHeight).putFloat(values.area);
	}

	@Override
	public DatagramType getDatagramType() {
		return DATAGRAM_TYPE;
	}

	public boolean isAccepted() {
		return accepted;
	}

	public Values getValues() {
		return values;
	}

	/** The measures of a region: mean Sv (linear), length (m), largest height (m), area (m^2). */
	public static final class Values {
		private final float meanSv;
		public final float length;
		public final float maxHeight;
		public final float area;

		public Values(float meanSv, float length, float maxHeight, float area) {
			this.meanSv = meanSv;
			this.length = length;
			this.maxHeight = maxHeight;
			this.area = area;
		}

		public float getMeanSv() {
			return meanSv;
		}
	}
}
