package no.torteno.korona.data.datagrams;

import java.nio.ByteBuffer;

/**
 * A kind of datagram: its four-letter name and how its body is read.
 */
public final class DatagramType {

	/** Reads the body of a datagram of this type. */
	@FunctionalInterface
	public interface Reader {
		BaseDatagram read(long ntDate, ByteBuffer body);
	}

	private final String name;
	private final Reader reader;

	private DatagramType(String name, Reader reader) {
		if (name.length() != 4) {
			throw new IllegalArgumentException("Datagram type names have four letters: " + name);
		}
		this.name = name;
		this.reader = reader;
	}

	/** A type whose datagrams are read by {@code reader} from the body alone. */
	public static DatagramType simple(String name, Reader reader) {
		return new DatagramType(name, reader);
	}

	public String getName() {
		return name;
	}

	public BaseDatagram read(long ntDate, ByteBuffer body) {
		try {
			return reader.read(ntDate, body);
		} catch (RuntimeException ex) {
			if (ex instanceof DatagramFormatException) {
				throw ex;
			}
			throw new DatagramFormatException("Error reading " + name + " datagram: " + ex, ex);
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
