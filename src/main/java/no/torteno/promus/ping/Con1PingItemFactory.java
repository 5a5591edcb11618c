/*
 * Turns a CON1 datagram's XML into a BeamGridPingItem. parse first checks that the root holds
 * Configuration, Configuration/Sector and BeamArrays. The private constructor then parses the beam
 * arrays, rejects an empty beam list, derives beams per row and builds the item. Format errors are
 * logged and turned into null, so callers must handle a null item.
 */
package no.torteno.promus.ping;

import java.util.logging.Level;

import no.torteno.korona.data.datagrams.CommonCon1;
import no.torteno.korona.data.datagrams.Con1Datagram;
import no.torteno.korona.data.datagrams.DatagramFormatException;
import no.torteno.tools.logging.Log;

import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * Internal factory class for generating {@link BeamGridPingItem}s.
 *
 * @see Con1Datagram
 */
public final class Con1PingItemFactory {

	private final Con1Datagram datagram;
	private final CommonCon1.BeamArrays beamArrays;

	// Derived
	private final int rxPerTx;
	private final BeamGridPingItem pingItem;

	private Con1PingItemFactory(Con1Datagram datagram) {
		this.datagram = datagram;

		Element root = datagram.getDocument().getRootElement();

		try {
			// Number parsing errors are rewrapped so that parse's DatagramFormatException handler
			// logs them.
			beamArrays = CommonCon1.BeamArrays.create(CommonCon1.element(root, "BeamArrays"));
		} catch (NumberFormatException exception) {
			// Invalid number(s) in CON1
			throw new DatagramFormatException("Error parsing CON1", exception);
		}

		if (beamArrays.steeringRxX.length == 0) {
			throw new DatagramFormatException("Error parsing CON1: No beams");
		}

		// Receive beams per transmit, used as beamsPerRow; e.g. 600 Rx frequencies over 25 Tx
		// frequencies give 24. Integer division drops any remainder.
		this.rxPerTx = beamArrays.frequencyRx.length / beamArrays.frequencyTx.length;
		// Must come last because the item needs beamArrays and rxPerTx.
		this.pingItem = buildPingItem();
	}

	/**
	 * @return {@link BeamGridPingItem} with CON1 field
	 *         if this {@link Con1Datagram} was valid. Otherwise null.
	 */
	public static @Nullable BeamGridPingItem parse(Con1Datagram con1) {
		// A CON1 missing the required elements yields null without any log entry.
		if (isValidCon1(con1.getDocument().getRootElement())) {
			try {
				return new Con1PingItemFactory(con1).getPingItem();
			} catch (DatagramFormatException e) {
				Log.global.log(Level.WARNING, e.getMessage(), e);
			}
		}

		return null;
	}

	/**
	 * Check that the CON1 root has Configuration, BeamArrays and Configuration/Sector elements.
	 */
	private static boolean isValidCon1(Element root) {
		Element configurationElement = root.element("Configuration");

		return configurationElement != null
			&& root.element("BeamArrays") != null
			&& configurationElement.element("Sector") != null;
	}

	private BeamGridPingItem buildPingItem() {
		return new BeamGridPingItem(
			beamArrays.steeringRxX, beamArrays.steeringRxY,
			beamArrays.getSteeringRxXAngles(), beamArrays.getSteeringRxYAngles(),
			rxPerTx, datagram);
	}

	public BeamGridPingItem getPingItem() {
		return pingItem;
	}
}
