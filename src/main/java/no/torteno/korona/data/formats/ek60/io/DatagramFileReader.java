package no.torteno.korona.data.formats.ek60.io;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import no.torteno.korona.data.DataException;
import no.torteno.korona.data.datagrams.BaseDatagram;
import no.torteno.korona.data.datagrams.DatagramTypeManager;

import org.jspecify.annotations.Nullable;

/**
 * Reads the datagrams of a raw file one after another: each is a little-endian int32 length, a four-letter type,
 * an NT time (64 bits), the body, and the length again.
 */
public final class DatagramFileReader implements Closeable {

	private final Path file;
	private final FileChannel channel;
	private final DatagramTypeManager types;
	private final ByteBuffer header = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);

	public DatagramFileReader(Path file, DatagramTypeManager types) throws IOException {
		this.file = file;
		this.channel = FileChannel.open(file, StandardOpenOption.READ);
		this.types = types;
	}

	/** Byte offset of the next datagram. */
	public long position() throws IOException {
		return channel.position();
	}

	public void seek(long position) throws IOException {
		channel.position(position);
	}

	/** The next datagram; null at the end of the file. A broken datagram structure is a {@link DataException}. */
	public @Nullable BaseDatagram next() throws IOException {
		long start = channel.position();
		header.clear();
		int n = readFully(header);
		if (n == 0) {
			return null;
		}
		header.flip();
		int length = header.getInt();
		if (n < 16 || length < 12 || start + 8 + length > channel.size()) {
			throw new DataException("Not a datagram at offset " + start + " of " + file);
		}
		String type = new String(new byte[] {header.get(), header.get(), header.get(), header.get()}, StandardCharsets.ISO_8859_1);
		long ntDate = header.getLong();
		ByteBuffer body = ByteBuffer.allocate(length - 12 + 4).order(ByteOrder.LITTLE_ENDIAN);
		readFully(body);
		body.flip();
		if (body.getInt(body.limit() - 4) != length) {
			throw new DataException("Datagram " + type + " at offset " + start + " of " + file + " does not end with its length");
		}
		body.limit(body.limit() - 4);
		return types.read(type, ntDate, body);
	}

	private int readFully(ByteBuffer buffer) throws IOException {
		int total = 0;
		while (buffer.hasRemaining()) {
			int n = channel.read(buffer);
			if (n < 0) {
				break;
			}
			total += n;
		}
		return total;
	}

	@Override
	public void close() throws IOException {
		channel.close();
	}
}
