package no.torteno.korona.data.datagrams.subdatagrams;

import java.nio.ByteBuffer;

/**
 * A kind of sub-datagram: its number in SUB0 datagrams, a name, and how its body is read.
 */
public final class DatagramSubType {

	/** Reads the body of a sub-datagram of this type. */
	@FunctionalInterface
	public interface Reader {
		BaseSubDatagram read(long ntDate, ByteBuffer body);
	}

	private final int id;
	private final String name;
	private final Reader reader;

	public DatagramSubType(int id, String name, Reader reader) {
		this.id = id;
		this.name = name;
		this.reader = reader;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public BaseSubDatagram read(long ntDate, ByteBuffer body) {
		return reader.read(ntDate, body);
	}

	@Override
	public String toString() {
		return id + " " + name;
	}
}
