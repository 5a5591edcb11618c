package no.privenix.seat;

import java.util.List;

import no.torteno.korona.data.datagrams.DatagramType;
import no.torteno.korona.data.datagrams.subdatagrams.DatagramSubType;
import no.torteno.korona.plugins.DatagramPlugin;
import no.torteno.korona.plugins.DatagramService;
import no.torteno.tools.parameter.Name;
import no.privenix.privenix.LicenseManager;
import no.privenix.seat.grid.CategoryDatagram;
import no.privenix.seat.korona.noise.IncoherenceDatagram;

/** The service of SEAT's datagram types: the sample categorization that the gridding reads, the ping incoherence. */
public final class SeatDatagramService extends DatagramService {
	public SeatDatagramService() {
		super(new Name("SeatDatagrams", "SEAT"));
	}

	@Override
	public boolean canBeUsed() {
		return LicenseManager.hasFeature("SEAT");
	}

	@Override
	public DatagramPlugin createPlugin() {
		// Checked again so the datagram types are never offered without the SEAT feature, even if
		// canBeUsed was not asked. The plugin has no sub-datagram types.
		if (!canBeUsed()) {
			throw new UnsupportedOperationException();
		}
		return new DatagramPlugin(getName()) {
			@Override
			public List<DatagramType> getDatagramTypes() {
				return List.of(CategoryDatagram.DATAGRAM_TYPE, IncoherenceDatagram.DATAGRAM_TYPE);
			}

			@Override
			public List<DatagramSubType> getSubDatagramTypes() {
				return List.of();
			}
		};
	}
}
