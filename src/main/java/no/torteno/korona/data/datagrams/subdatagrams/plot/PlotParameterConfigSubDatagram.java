/*
 * Holds the plot parameters of a file as sub-type 2 and stores them as a count followed, for each
 * parameter, by its persistent name, display name, unit text and a per-channel flag byte. The
 * private reading constructor and write keep the same order, so a written item reads back equal.
 */
package no.torteno.korona.data.datagrams.subdatagrams.plot;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.datagrams.subdatagrams.BaseSubDatagram;
import no.torteno.korona.data.datagrams.subdatagrams.DatagramSubType;
import no.torteno.korona.data.datagrams.subdatagrams.plot.pojo.PlotParameterConfig;
import no.torteno.korona.data.formats.ek60.io.ByteBufferUtils;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;

/**
 * The plot parameters that the pings of a file have values of; a configuration item.
 */
public final class PlotParameterConfigSubDatagram extends BaseSubDatagram {

	public static final DatagramSubType DATAGRAM_SUB_TYPE = new DatagramSubType(2, "Plot parameter configuration", PlotParameterConfigSubDatagram::new);
	private final List<PlotParameterConfig> configs = new ArrayList<>();

	public PlotParameterConfigSubDatagram(long ntDate) {
		super(ntDate);
	}

	private PlotParameterConfigSubDatagram(long ntDate, ByteBuffer b) {
		super(ntDate);
		// A count of zero or less leaves the list empty, as the loop never runs.
		int count = b.getInt();
		for (int i = 0; i < count; i++) {
			Name name = new Name(ByteBufferUtils.readString(b), ByteBufferUtils.readString(b));
			configs.add(new PlotParameterConfig(name, new Unit(ByteBufferUtils.readString(b)), b.get() != 0));
		}
	}

	/** Adds {@code config} unless a parameter of its name is there; returns this item. */
	public PlotParameterConfigSubDatagram addConfig(PlotParameterConfig config) {
		// Duplicates are judged by persistent name alone: a later config with that name but
		// another unit or display name is dropped and the first kept.
		if (configs.stream().noneMatch(c -> c.name().persistentName().equals(config.name().persistentName()))) {
			configs.add(config);
		}
		return this;
	}

	public List<PlotParameterConfig> getConfigs() {
		return configs;
	}

	@Override
	public DatagramSubType getDatagramSubType() {
		return DATAGRAM_SUB_TYPE;
	}

	@Override
	public void write(ByteBuffer b) {
		b.putInt(configs.size());
		for (PlotParameterConfig c : configs) {
			ByteBufferUtils.writeString(b, c.name().persistentName());
			ByteBufferUtils.writeString(b, c.name().displayName());
			ByteBufferUtils.writeString(b, c.unit().text());
			// Reading takes any nonzero byte as true, so writing 1 or 0 round-trips the flag.
			b.put((byte) (c.perChannel() ? 1 : 0));
		}
	}
}
