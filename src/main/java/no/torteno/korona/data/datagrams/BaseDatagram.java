package no.torteno.korona.data.datagrams;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Instant;

import no.torteno.tools.time.NTDate;

/**
 * A datagram of a raw file: a four-letter type, an NT time and a body that {@link #write} puts in a buffer.
 */
public abstract class BaseDatagram {

	private long ntDate;

	protected BaseDatagram(long ntDate) {
		this.ntDate = ntDate;
	}

	public abstract DatagramType getDatagramType();

	/** Writes the body (all that follows the time) at the position of the little-endian buffer. */
	public abstract void write(ByteBuffer buffer);

	public long getNTDate() {
		return ntDate;
	}

	public void setNTDate(long ntDate) {
		this.ntDate = ntDate;
	}

	public Instant getInstant() {
		return Instant.ofEpochMilli(NTDate.ntDateToTimeInMillis(ntDate));
	}

	/** The body as a little-endian buffer from position 0 to its size. */
	public ByteBuffer toByteBuffer() {
		for (int size = 1 << 12;; size *= 2) {
			ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
			try {
				write(buffer);
				return buffer.flip();
			} catch (BufferOverflowException ex) {
				// try again with a larger buffer
			}
		}
	}

	/** Text that {@link #toString()} adds after the type and time. */
	public String toStringExtra() {
		return "";
	}

	@Override
	public String toString() {
		String extra = toStringExtra();
		return getDatagramType().getName() + " " + getInstant() + (extra.isEmpty() ? "" : ", " + extra);
	}
}
