package no.torteno.korona.computation.misc;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.datagrams.BaseDatagram;
import no.torteno.korona.data.ping.items.AbstractPingItem;
import no.torteno.korona.data.ping.items.PingItem;

/**
 * A configuration item that keeps configuration items which modules took out of the configuration, for
 * later modules; neither it nor they are written to raw files.
 */
public final class TemporaryComputationsConfigurationItem extends AbstractPingItem {
	private final List<PingItem> items = new ArrayList<>();

	public TemporaryComputationsConfigurationItem(long ntDate) {
		super(ntDate);
	}

	public void add(PingItem item) {
		items.add(item);
	}

	@Override
	public List<BaseDatagram> toDatagrams() {
		return List.of();
	}

	@Override
	public TemporaryComputationsConfigurationItem makeCopy() {
		var copy = new TemporaryComputationsConfigurationItem(getNTDate());
		items.forEach(i -> copy.add(i.makeCopy()));
		return copy;
	}
}
