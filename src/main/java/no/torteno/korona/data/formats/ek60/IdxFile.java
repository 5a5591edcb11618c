/*
 * Reads and writes the index file of one EK60 raw file. load passes each datagram from a
 * DatagramFileReader through an instanceof chain: the first configuration becomes the record's
 * configuration, IDX0 datagrams become the pings in file order, other ping items are kept, and
 * anything else goes to the notice handler. load then requires a configuration, points it at the
 * index file and detects wrap-around from the pings. write emits the configuration first, then the
 * other items, then the IDX0 datagrams.
 */
package no.torteno.korona.data.formats.ek60;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.DataException;
import no.torteno.korona.data.datagrams.BaseDatagram;
import no.torteno.korona.data.datagrams.DatagramTypeManager;
import no.torteno.korona.data.datagrams.Idx0Datagram;
import no.torteno.korona.data.formats.ek60.io.DatagramFileReader;
import no.torteno.korona.data.formats.ek60.io.FileDatagramWriter;
import no.torteno.korona.data.ping.WrapAround;
import no.torteno.korona.data.ping.items.PingItem;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;
import no.torteno.korona.data.util.NoticeHandler;

import org.jspecify.annotations.Nullable;

/**
 * An index file (.idx): the configuration (CON0) of its raw file, then one IDX0 datagram per ping, with other
 * datagrams (such as PCO0) between them.
 */
public record IdxFile(RawFileConfiguration rawFileConfiguration, List<Idx0Datagram> idx0Datagrams,
		@Nullable WrapAround wrapAround, List<PingItem> otherPingItems) {

	/** Reads an index file; a file that is not one is a {@link DataException}. */
	public static IdxFile load(Path file, DatagramTypeManager types, NoticeHandler notices) {
		RawFileConfiguration configuration = null;
		List<Idx0Datagram> pings = new ArrayList<>();
		List<PingItem> others = new ArrayList<>();
		try (DatagramFileReader reader = new DatagramFileReader(file, types)) {
			for (BaseDatagram d = reader.next(); d != null; d = reader.next()) {
				// Only the first configuration is kept; a later one is not taken as the
				// configuration and falls through to the later checks.
				if (d instanceof RawFileConfiguration c && configuration == null) {
					configuration = c;
				} else if (d instanceof Idx0Datagram idx) {
					pings.add(idx);
				} else if (d instanceof PingItem item) {
					others.add(item);
				} else {
					notices.addNotice("Datagram " + d + " ignored in " + file);
				}
			}
		} catch (IOException ex) {
			// I/O failures become an unchecked DataException; a DataException from the reader for
			// a broken datagram passes through unchanged.
			throw new DataException("Cannot read index file " + file + ": " + ex.getMessage(), ex);
		}
		if (configuration == null) {
			throw new DataException("No configuration datagram (CON0) in index file " + file);
		}
		// The configuration is tied to the index file it was read from, not to the raw file.
		configuration.setDataFile(file);
		// Wrap-around is detected from the IDX0 datagrams in the order they were read.
		return new IdxFile(configuration, pings, WrapAround.detect(pings), others);
	}

	/** Writes the index file. */
	public void write(Path file) throws IOException {
		try (FileDatagramWriter writer = new FileDatagramWriter(file)) {
			// The configuration goes first, which load needs because it keeps only the first one.
			writer.writeDatagram(rawFileConfiguration);
			for (PingItem item : otherPingItems) {
				writer.writeDatagrams(item.toDatagrams());
			}
			writer.writeDatagrams(idx0Datagrams);
		}
	}
}
