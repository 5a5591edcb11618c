package no.torteno.korona.data.datagrams;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import no.torteno.korona.data.DataException;
import no.torteno.korona.data.datagrams.subdatagrams.DatagramSubType;
import no.torteno.korona.data.datagrams.subdatagrams.SubDatagram;
import no.torteno.korona.data.datagrams.subdatagrams.plot.PlotParameterConfigSubDatagram;
import no.torteno.korona.data.datagrams.subdatagrams.plot.PlotParameterValueSubDatagram;
import no.torteno.korona.data.datagrams.subdatagrams.range.BottomRangesSubDatagram;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.items.PingItem;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;
import no.torteno.korona.plugins.DatagramPlugin;

import org.jspecify.annotations.Nullable;

/**
 * The datagram types and sub-types that can be read: those of korona and those that datagram plugins add.
 * It also turns datagrams into the items of pings and configurations, calling the plugins' hooks.
 */
public final class DatagramTypeManager {

	private static final Set<String> CONFIGURATION_TYPES = Set.of("CON0", "CON1", "CDS0", "PCO0");
	private final Map<String, DatagramType> types = new ConcurrentHashMap<>();
	private final Map<Integer, DatagramSubType> subTypes = new ConcurrentHashMap<>();

	/** A manager of the types of korona. */
	public DatagramTypeManager() {
		for (DatagramType type : List.of(RawFileConfiguration.DATAGRAM_TYPE, Con1Datagram.DATAGRAM_TYPE, Cds0Datagram.DATAGRAM_TYPE,
				Pco0Datagram.DATAGRAM_TYPE, Pin0Datagram.DATAGRAM_TYPE, Bot0Datagram.DATAGRAM_TYPE, Dep0Datagram.DATAGRAM_TYPE,
				Idx0Datagram.DATAGRAM_TYPE, Nqp0Datagram.DATAGRAM_TYPE, Raw1Datagram.DATAGRAM_TYPE, Raw2Datagram.DATAGRAM_TYPE,
				RegionInfoDatagram.DATAGRAM_TYPE, ChannelDatagram.RAW0, ChannelDatagram.CPX0)) {
			addDatagramType(type);
		}
		addDatagramType(DatagramType.simple("SUB0", (t, b) -> new SubDatagram(t, b, subTypes::get)));
		for (DatagramSubType subType : List.of(BottomRangesSubDatagram.DATAGRAM_SUB_TYPE,
				PlotParameterConfigSubDatagram.DATAGRAM_SUB_TYPE, PlotParameterValueSubDatagram.DATAGRAM_SUB_TYPE)) {
			addDatagramSubType(subType);
		}
	}

	public void addDatagramType(DatagramType type) {
		types.put(type.getName(), type);
	}

	public void addDatagramSubType(DatagramSubType subType) {
		subTypes.put(subType.getId(), subType);
	}

	/** Adds the types and sub-types of a datagram plugin. */
	public void addPlugin(DatagramPlugin plugin) {
		plugin.getDatagramTypes().forEach(this::addDatagramType);
		plugin.getSubDatagramTypes().forEach(this::addDatagramSubType);
	}

	/** Reads a datagram body; a datagram of an unknown type is kept as it is. */
	public BaseDatagram read(String typeName, long ntDate, ByteBuffer body) {
		DatagramType type = types.get(typeName);
		return type != null ? type.read(ntDate, body) : new UnknownDatagram(typeName, ntDate, body);
	}

	/** Whether datagrams of this type that start a file belong to the configuration rather than to a ping. */
	public boolean isConfiguration(BaseDatagram datagram) {
		return CONFIGURATION_TYPES.contains(datagram.getDatagramType().getName())
				|| datagram instanceof SubDatagram s && s.getItem() instanceof PlotParameterConfigSubDatagram;
	}

	/** Whether the datagram holds the samples of a channel or beam; a ping ends with these. */
	public static boolean isChannelDatagram(BaseDatagram datagram) {
		return datagram instanceof ChannelDatagram || datagram instanceof Raw1Datagram || datagram instanceof Raw2Datagram;
	}

	/**
	 * The configuration of a file from the datagrams that start it: the CON0 first, CON1 through the converter
	 * of the sounder.
	 */
	public PingConfiguration toPingConfiguration(List<BaseDatagram> datagrams, @Nullable Path file) {
		RawFileConfiguration rfc = null;
		for (BaseDatagram d : datagrams) {
			if (d instanceof RawFileConfiguration c) {
				rfc = c;
			}
		}
		if (rfc == null) {
			throw new DataException("No configuration datagram (CON0)" + (file != null ? " in " + file : ""));
		}
		rfc.setDataFile(file);
		List<PingItem> items = new ArrayList<>();
		items.add(rfc);
		for (BaseDatagram d : datagrams) {
			if (d != rfc) {
				items.add(d instanceof Con1Datagram con1 ? con1.toPingItem(rfc.getSounderName()) : toPingItem(d, null));
			}
		}
		return new PingConfiguration(items);
	}

	/** The item that a ping holds for a datagram; plugins' hooks convert RAW1 datagrams. */
	public PingItem toPingItem(BaseDatagram datagram, @Nullable PingConfiguration configuration) {
		return switch (datagram) {
			case ChannelDatagram c when configuration != null -> c.toChannelData(configuration);
			case Raw1Datagram raw1 -> Raw1Datagram.toPingItem.apply(raw1);
			case SubDatagram s when s.getItem() != null -> s.getItem();
			case PingItem item -> item;
			default -> throw new DataException("Datagram " + datagram + " cannot be held by a ping");
		};
	}
}
