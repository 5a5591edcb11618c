/*
 * Reads the fan beam count from a CON1 Fan element. The element may carry its settings either as
 * attributes or as parameter children that have name and value attributes.
 */
package no.torteno.prombe.datagram;

import no.torteno.korona.data.datagrams.CommonCon1;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * Fan element of a CON1 configuration.
 */
final class FanConfig {
        static final String FAN_TAG = "Fan";
        private final int beamCount;

        private FanConfig(int beamCount) {
                this.beamCount = beamCount;
        }

        static FanConfig parse(Element element) {
                // Stays 0 when NoOfBeamsInFan is absent, and Con1ItemBuilder then assigns no
                // reference channels.
                int beamCount = 0;
                // Attributes are read only when there are no parameter children; the two forms are
                // never merged.
                if (element.elements("parameter").isEmpty()) {
                        for (Attribute attribute : element.attributes()) {
                                switch (attribute.getName()) {
                                        // Other names are ignored, and a repeated name keeps its
                                        // last value. A non-integer throws NumberFormatException,
                                        // which Con1ItemBuilder wraps.
                                        case "NoOfBeamsInFan" ->
                                                beamCount = Integer.parseInt(attribute.getValue());
                                }
                        }
                } else {
                        for (Element subElement : element.elements("parameter")) {
                                switch (CommonCon1.attributeValue(subElement, "name")) {
                                        case "NoOfBeamsInFan" ->
                                                beamCount = Integer.parseInt(CommonCon1.attributeValue(subElement, "value"));
                                }
                        }
                }
                return new FanConfig(beamCount);
        }

        int getBeamCount() {
                return beamCount;
        }
}
