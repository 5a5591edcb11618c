/*
 * Static converter that Con1DatagramPlugin registers for CON1 datagrams. It checks that a Fan
 * element exists, hands the document to Con1ItemBuilder, and logs format errors instead of letting
 * them propagate.
 */
package no.torteno.prombe.datagram;

import java.util.logging.Level;

import no.torteno.korona.data.datagrams.CommonCon1;
import no.torteno.korona.data.datagrams.Con1Datagram;
import no.torteno.korona.data.datagrams.DatagramFormatException;
import no.torteno.tools.logging.Log;

import org.dom4j.Document;
import org.jspecify.annotations.Nullable;

/**
 * Creates a SteeringPingItem from a Con1Datagram. Returns null if no fan is
 * configured or the datagram cannot be parsed.
 */
final class Con1ItemFactory {
        private Con1ItemFactory() {
        }

        public static @Nullable SteeringPingItem create(Con1Datagram datagram) {

                try {
                        Document document = datagram.getDocument();
                        // A datagram without a Fan child is skipped before the builder is created,
                        // and nothing is logged.
                        if (CommonCon1.element(document.getRootElement(), "Configuration").elements(FanConfig.FAN_TAG).isEmpty()) {
                                return null;
                        }
                        return new Con1ItemBuilder(datagram, document).getItem();
                } catch (DatagramFormatException ex) {
                        Log.global.log(Level.WARNING, ex.getMessage(), ex);
                        return null;
                }
        }
}
