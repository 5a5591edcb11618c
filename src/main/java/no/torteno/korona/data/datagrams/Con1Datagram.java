package no.torteno.korona.data.datagrams;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import no.torteno.korona.data.ping.items.PingItem;

import org.jspecify.annotations.Nullable;

/**
 * The XML configuration of a multibeam sounder (CON1), beside the CON0 of a raw file. Plugins turn it into
 * a configuration item for the sounders they know, through converters added by sounder name.
 */
public final class Con1Datagram extends XmlDatagram {

	public static final DatagramType DATAGRAM_TYPE = DatagramType.simple("CON1", Con1Datagram::new);
	private static final Map<String, Function<Con1Datagram, ? extends @Nullable PingItem>> converters = new ConcurrentHashMap<>();

	public Con1Datagram(long ntDate, ByteBuffer buffer) {
		super(ntDate, buffer);
	}

	/** Makes {@code converter} turn the CON1 datagrams of raw files of sounder {@code sounderName} into items. */
	public static void addPingItemConverter(Function<Con1Datagram, ? extends @Nullable PingItem> converter, String sounderName) {
		converters.put(sounderName, converter);
	}

	/** The item of the converter for {@code sounderName}; this datagram itself if there is none or it gives none. */
	public PingItem toPingItem(String sounderName) {
		var converter = converters.get(sounderName);
		PingItem item = converter != null ? converter.apply(this) : null;
		return item != null ? item : this;
	}

	@Override
	public DatagramType getDatagramType() {
		return DATAGRAM_TYPE;
	}
}
