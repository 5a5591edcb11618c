package no.torteno.korona.computation.misc;

import java.util.List;

import no.torteno.korona.data.datagrams.BaseDatagram;
import no.torteno.korona.data.ping.items.AbstractPingItem;

/** A ping item in which a module leaves results for later modules; it is not written to raw files. */
public abstract class TemporaryComputationsPingItem extends AbstractPingItem {

	protected TemporaryComputationsPingItem(long ntDate) {
		super(ntDate);
	}

	@Override
	public List<BaseDatagram> toDatagrams() {
		return List.of();
	}
}
