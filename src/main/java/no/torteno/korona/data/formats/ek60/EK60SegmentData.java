package no.torteno.korona.data.formats.ek60;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.privenix.lsss.api.util.GeoPoint;
import no.torteno.korona.data.DataException;
import no.torteno.korona.data.datagrams.BaseDatagram;
import no.torteno.korona.data.datagrams.Bot0Datagram;
import no.torteno.korona.data.datagrams.DatagramTypeManager;
import no.torteno.korona.data.datagrams.Idx0Datagram;
import no.torteno.korona.data.datagrams.Pco0Datagram;
import no.torteno.korona.data.formats.ek60.io.DatagramFileReader;
import no.torteno.korona.data.formats.missing.MissingBot0Datagram;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.PingData;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.WrapAround;
import no.torteno.korona.data.ping.items.PingItem;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;
import no.torteno.korona.data.track.SegmentData;
import no.torteno.korona.data.util.NoticeHandler;
import no.torteno.tools.concurrent.AsyncHandle;

import org.jspecify.annotations.Nullable;

/**
 * An opened EK60 raw file. It starts with configuration datagrams (CON0 first); each ping is then a run of
 * datagrams that ends with the channel samples (RAW0, RAW1, RAW2, CPX0) of one time. The pings are found
 * through the index file (.idx) where there is one, else by reading the file, with positions and log
 * distances from its NMEA datagrams (NME0). Bottom depths come from the .bot file, else from the BOT0 datagrams.
 */
public final class EK60SegmentData extends SegmentData {

	private final Path file;
	private final DatagramTypeManager types;
	private final DatagramFileReader reader;
	private final PingConfiguration configuration;
	private final List<Idx0Datagram> pings = new ArrayList<>();
	private final List<PingItem> others = new ArrayList<>();
	private final List<Bot0Datagram> bot0Datagrams = new ArrayList<>();
	private final @Nullable WrapAround wrapAround;

	public EK60SegmentData(Path file, DatagramTypeManager types, NoticeHandler notices, AsyncHandle handle, boolean useIdx) {
		this.file = file;
		this.types = types;
		try {
			reader = new DatagramFileReader(file, types);
		} catch (IOException ex) {
			throw new DataException("Cannot read " + file + ": " + ex.getMessage(), ex);
		}
		try {
			List<BaseDatagram> head = new ArrayList<>();
			long start = 0;
			for (BaseDatagram d = reader.next(); d != null && types.isConfiguration(d); d = reader.next()) {
				head.add(d);
				start = reader.position();
			}
			if (head.isEmpty() || !(head.getFirst() instanceof RawFileConfiguration)) {
				throw new DataException("Not an EK60 raw file (no CON0 datagram first): " + file);
			}
			configuration = types.toPingConfiguration(head, file);
			Map<Long, Bot0Datagram> bottoms = new HashMap<>();
			Path idx = EK60Utils.getIdxPath(file);
			if (useIdx && Files.isRegularFile(idx)) {
				IdxFile idxFile = IdxFile.load(idx, types, notices);
				pings.addAll(idxFile.idx0Datagrams());
				others.addAll(idxFile.otherPingItems());
			} else {
				scan(start, bottoms, handle);
			}
			Path bot = EK60Utils.sibling(file, EK60Utils.BOT_EXTENSION);
			if (Files.isRegularFile(bot)) {
				readBottoms(bot, bottoms);
			}
			for (Idx0Datagram ping : pings) {
				Bot0Datagram bottom = bottoms.get(ping.getNTDate());
				bot0Datagrams.add(bottom != null ? bottom : new MissingBot0Datagram(configuration.getRawFileConfiguration(), ping));
			}
			wrapAround = WrapAround.detect(pings);
		} catch (IOException | RuntimeException ex) {
			close();
			throw ex instanceof DataException d ? d : new DataException("Cannot read " + file + ": " + ex.getMessage(), ex);
		}
	}

	/**
	 * Finds the pings from {@code start} on, with their positions, log distances, bottoms and PCO0 datagrams (those
	 * of the configuration first).
	 */
	private void scan(long start, Map<Long, Bot0Datagram> bottoms, AsyncHandle handle) throws IOException {
		configuration.getConfigurationItems(Pco0Datagram.class).forEach(others::add);
		reader.seek(start);
		GeoPoint position = null;
		double distance = 0;
		for (long offset = start; !handle.isCancelled(); offset = reader.position()) {
			List<BaseDatagram> datagrams = readPing();
			if (datagrams.isEmpty()) {
				break;
			}
			for (BaseDatagram d : datagrams) {
				switch (d) {
					case Bot0Datagram bottom -> bottoms.put(bottom.getNTDate(), bottom);
					case Pco0Datagram pco0 -> others.add(pco0);
					default -> {
						if (d.getDatagramType().getName().equals("NME0")) {
							var body = d.toByteBuffer();
							String[] f = new String(body.array(), 0, body.limit(), StandardCharsets.ISO_8859_1).trim().split("[,*]");
							try {
								GeoPoint p = nmeaPosition(f);
								position = p != null ? p : position;
								distance = f[0].endsWith("VLW") && f.length > 1 && !f[1].isEmpty() ? Double.parseDouble(f[1]) : distance;
							} catch (RuntimeException ex) {
								// a broken sentence gives no position
							}
						}
					}
				}
			}
			pings.add(new Idx0Datagram(pingTime(datagrams), pings.size() + 1, distance, position, offset));
		}
	}

	/** Latitude and longitude of a GGA or GLL sentence; null for other sentences. */
	private static @Nullable GeoPoint nmeaPosition(String[] f) {
		int i = f[0].endsWith("GGA") ? 2 : f[0].endsWith("GLL") ? 1 : -1;
		if (i < 0 || f.length < i + 4 || f[i].isEmpty() || f[i + 2].isEmpty()) {
			return null;
		}
		double lat = Double.parseDouble(f[i].substring(0, 2)) + Double.parseDouble(f[i].substring(2)) / 60;
		double lon = Double.parseDouble(f[i + 2].substring(0, 3)) + Double.parseDouble(f[i + 2].substring(3)) / 60;
		return new GeoPoint(f[i + 3].equals("W") ? -lon : lon, f[i + 1].equals("S") ? -lat : lat);
	}

	private static long pingTime(List<BaseDatagram> datagrams) {
		return datagrams.stream().filter(DatagramTypeManager::isChannelDatagram).findFirst().orElse(datagrams.getFirst()).getNTDate();
	}

	/** The datagrams of the ping at the reader's position, which is left at the next ping. */
	private List<BaseDatagram> readPing() throws IOException {
		return readPing(Long.MAX_VALUE);
	}

	/**
	 * The datagrams of the ping at the reader's position, up to its channel samples or to {@code end}, where the next
	 * ping starts (a ping whose samples were deleted has none).
	 */
	private List<BaseDatagram> readPing(long end) throws IOException {
		List<BaseDatagram> result = new ArrayList<>();
		Long sampleTime = null;
		for (long position = reader.position();; position = reader.position()) {
			BaseDatagram d = position < end ? reader.next() : null;
			if (d == null) {
				return result;
			}
			boolean samples = DatagramTypeManager.isChannelDatagram(d);
			if (sampleTime != null && (!samples || d.getNTDate() != sampleTime)) {
				reader.seek(position);
				return result;
			}
			if (samples) {
				sampleTime = d.getNTDate();
			}
			result.add(d);
		}
	}

	private void readBottoms(Path bot, Map<Long, Bot0Datagram> bottoms) throws IOException {
		try (DatagramFileReader botReader = new DatagramFileReader(bot, types)) {
			for (BaseDatagram d = botReader.next(); d != null; d = botReader.next()) {
				if (d instanceof Bot0Datagram bottom) {
					bottoms.put(bottom.getNTDate(), bottom);
				}
			}
		}
	}

	@Override
	public List<Idx0Datagram> getPingIndices() {
		return pings;
	}

	@Override
	public @Nullable WrapAround getWrapAround() {
		return wrapAround;
	}

	@Override
	public List<Bot0Datagram> getBot0Datagrams() {
		return bot0Datagrams;
	}

	@Override
	public List<PingItem> getOtherIdxPingItems() {
		return others;
	}

	@Override
	public PingConfiguration getPingConfiguration() {
		return configuration;
	}

	@Override
	public synchronized PingData loadPingData(PingIndex index, AsyncHandle handle) {
		Idx0Datagram ping = index instanceof Idx0Datagram idx ? idx : pings.get(Math.min(pingNumberToIndex(index.getPingNumber()), pings.size() - 1));
		PingData data = new PingData(configuration);
		try {
			reader.seek(ping.getFileOffset());
			for (BaseDatagram d : readPing(nextPingOffset(ping.getFileOffset()))) {
				data.add(types.toPingItem(d, configuration));
			}
		} catch (IOException ex) {
			throw new DataException("Cannot read ping " + index + " of " + file + ": " + ex.getMessage(), ex);
		}
		return data;
	}

	/** Where the ping after the one at {@code offset} starts; past the end of the file for the last ping. */
	private long nextPingOffset(long offset) {
		return pings.stream().mapToLong(Idx0Datagram::getFileOffset).filter(o -> o > offset).min().orElse(Long.MAX_VALUE);
	}

	@Override
	public void close() {
		try {
			reader.close();
		} catch (IOException ex) {
			throw new DataException("Cannot close " + file, ex);
		}
	}
}
