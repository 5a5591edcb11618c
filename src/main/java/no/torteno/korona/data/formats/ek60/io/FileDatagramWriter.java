package no.torteno.korona.data.formats.ek60.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.datagrams.BaseDatagram;
import no.torteno.korona.data.datagrams.DatagramTypeManager;
import no.torteno.korona.data.datagrams.Idx0Datagram;
import no.torteno.korona.data.datagrams.Pco0Datagram;
import no.torteno.korona.data.formats.ek60.EK60Utils;
import no.torteno.korona.data.formats.ek60.IdxFile;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.items.PingItem;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;

import org.jspecify.annotations.Nullable;

/**
 * Writes a raw file of datagrams: each as a little-endian int32 length, a four-letter type, an NT time, the body
 * and the length again. A file of pings ({@link #writeConfiguration}, then {@link #writePing} for each) gets its
 * index file (.idx) beside it when it is closed, with the fan configurations (PCO0) written.
 */
public final class FileDatagramWriter implements Closeable {

	private final Path file;
	private final OutputStream out;
	private long offset;
	private @Nullable RawFileConfiguration configuration;
	private final List<Idx0Datagram> pings = new ArrayList<>();
	private final List<PingItem> pco0Datagrams = new ArrayList<>();

	public FileDatagramWriter(Path file) throws IOException {
		this.file = file;
		this.out = new java.io.BufferedOutputStream(Files.newOutputStream(file));
	}

	public void writeDatagram(BaseDatagram datagram) throws IOException {
		if (datagram instanceof RawFileConfiguration c && configuration == null) {
			configuration = c;
		} else if (datagram instanceof Pco0Datagram pco0) {
			pco0Datagrams.add(pco0);
		}
		ByteBuffer body = datagram.toByteBuffer();
		int length = 12 + body.remaining();
		ByteBuffer b = ByteBuffer.allocate(length + 8).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(length).put(datagram.getDatagramType().getName().getBytes(StandardCharsets.ISO_8859_1));
		b.putLong(datagram.getNTDate()).put(body).putInt(length);
		out.write(b.array());
		offset += b.capacity();
	}

	public void writeDatagrams(List<? extends BaseDatagram> datagrams) throws IOException {
		for (BaseDatagram d : datagrams) {
			writeDatagram(d);
		}
	}

	/** Writes the configuration items that start a file of pings. */
	public void writeConfiguration(PingConfiguration pingConfiguration) throws IOException {
		for (PingItem item : pingConfiguration.getConfigurationItems()) {
			writeDatagrams(item.toDatagrams());
		}
	}

	/** Writes the items of a ping, the channel samples last, and notes the ping for the index file. */
	public void writePing(Ping ping) throws IOException {
		PingIndex index = ping.getPingIndex();
		pings.add(new Idx0Datagram(index.getNTDate(), index.getPingNumber(), index.getVesselDistance(), index.getGeographicalPosition(), offset));
		List<BaseDatagram> samples = new ArrayList<>();
		for (PingItem item : ping.getPingItems()) {
			for (BaseDatagram d : item.toDatagrams()) {
				if (DatagramTypeManager.isChannelDatagram(d)) {
					samples.add(d);
				} else {
					writeDatagram(d);
				}
			}
		}
		writeDatagrams(samples);
	}

	@Override
	public void close() throws IOException {
		out.close();
		if (!pings.isEmpty() && configuration != null) {
			new IdxFile(configuration, pings, null, pco0Datagrams).write(EK60Utils.getIdxPath(file));
		}
	}
}
