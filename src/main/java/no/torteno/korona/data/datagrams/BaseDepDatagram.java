/*
 * Holds a bottom depth and the minimum depth the detection searched from, as a body of two floats.
 * Subclasses give the datagram type.
 */
package no.torteno.korona.data.datagrams;

import java.nio.ByteBuffer;

/**
 * A detected bottom depth (metres) with the minimum depth the detection searched from.
 */
public abstract class BaseDepDatagram extends DatagramPingItem {

	private float depth;
	private float minimumDepth;

	protected BaseDepDatagram(long ntDate) {
		super(ntDate);
	}

	protected BaseDepDatagram(long ntDate, ByteBuffer buffer) {
		super(ntDate);
		// The reading order, depth then minimum depth, must match write, so that makeCopy reads
		// back the same values.
		depth = buffer.getFloat();
		minimumDepth = buffer.getFloat();
	}

	@Override
	public void write(ByteBuffer buffer) {
		buffer.putFloat(depth).putFloat(minimumDepth);
	}

	public float getDepth() {
		return depth;
	}

	public void setDepth(float depth) {
		this.depth = depth;
	}

	public float getMinimumDepth() {
		return minimumDepth;
	}

	public void setMinimumDepth(float minimumDepth) {
		this.minimumDepth = minimumDepth;
	}

	@Override
	public String toStringExtra() {
		return "depth: " + depth + " m, minDepth: " + minimumDepth + " m";
	}
}
