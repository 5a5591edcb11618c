/*
 * Keeps one ping's plot parameter values keyed by persistent name. It stores them as an int count
 * followed by name and float pairs, in the order the names were first put in the LinkedHashMap.
 */
package no.torteno.korona.data.datagrams.subdatagrams.plot;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

import no.torteno.korona.data.datagrams.subdatagrams.BaseSubDatagram;
import no.torteno.korona.data.datagrams.subdatagrams.DatagramSubType;
import no.torteno.korona.data.formats.ek60.io.ByteBufferUtils;
import no.torteno.tools.parameter.Name;

/**
 * The values of plot parameters of one ping, by persistent name.
 */
public final class PlotParameterValueSubDatagram extends BaseSubDatagram {

	/**
	 * Registers the values as sub type 3, with the constructor reference as the way the sub type
	 * creates items.
	 */
	public static final DatagramSubType DATAGRAM_SUB_TYPE = new DatagramSubType(3, "Plot parameter values", PlotParameterValueSubDatagram::new);
	private final Map<String, Float> values = new LinkedHashMap<>();

	public PlotParameterValueSubDatagram(long ntDate) {
		super(ntDate);
	}

	private PlotParameterValueSubDatagram(long ntDate, ByteBuffer b) {
		super(ntDate);
		// The layout matches write. A name that appears twice in the buffer keeps its first
		// position but takes the later value.
		int count = b.getInt();
		for (int i = 0; i < count; i++) {
			values.put(ByteBufferUtils.readString(b), b.getFloat());
		}
	}

	/** Sets the value of the parameter {@code name} for the ping; returns this item. */
	public PlotParameterValueSubDatagram putPerPing(Name name, float value) {
		// Putting a name that is already present overwrites its value but keeps its place in the
		// write order.
		values.put(name.persistentName(), value);
		return this;
	}

	public Map<String, Float> getValues() {
		// Returns the live map, so changes made through it are what write emits.
		return values;
	}

	@Override
	public DatagramSubType getDatagramSubType() {
		return DATAGRAM_SUB_TYPE;
	}

	@Override
	public void write(ByteBuffer b) {
		b.putInt(values.size());
		values.forEach((name, value) -> {
			ByteBufferUtils.writeString(b, name);
			b.putFloat(value);
		});
	}
}
