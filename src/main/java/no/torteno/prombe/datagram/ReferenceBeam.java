/*
 * Parsed settings of one CON1 reference beam: its frequency, its horizontal steering and whether
 * it is active. Like FanConfig, parse accepts either attributes or parameter children. The channel
 * is mutable state that Con1ItemBuilder sets by matching the frequency against the last two
 * receive channels. That channel later keys the beam's steering and its override.
 */
package no.torteno.prombe.datagram;

import no.torteno.korona.data.datagrams.CommonCon1;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * Reference beam element (RefBeamA or RefBeamB) of a CON1 configuration.
 * The channel is assigned after parsing.
 */
final class ReferenceBeam {
        static final String TAG_A = "RefBeamA";
        static final String TAG_B = "RefBeamB";
        /**
         * Compared with == against the receive frequencies to choose a channel, so it must match
         * the stored float exactly.
         */
        private final float frequency;
        /**
         * Becomes the beam's steering, plus 270, in place of the fan's receive steering.
         */
        private final float steeringX;
        private final boolean active;

        /**
         * Zero-based receive channel, which is 0 until setChannel is called.
         */
        private int channel;

        private ReferenceBeam(float frequency, float steeringX, boolean active) {
                this.frequency = frequency;
                this.steeringX = steeringX;
                this.active = active;
        }

        static ReferenceBeam parse(Element element) {
                // Missing entries keep these defaults: frequency 0, steering 0 and inactive.
                float frequency = 0.0f;
                float steeringX = 0.0f;
                boolean active = false;

                if (element.elements("parameter").isEmpty()) {
                        for (Attribute attribute : element.attributes()) {
                                switch (attribute.getName()) {
                                        // A malformed float throws NumberFormatException, which
                                        // Con1ItemBuilder wraps.
                                        case "Frequency" -> frequency = Float.parseFloat(attribute.getValue());
                                        case "SteeringX" -> steeringX = Float.parseFloat(attribute.getValue());
                                        // Any value other than the exact string 0 counts as
                                        // active, so 1, true and 00 all do.
                                        case "Active" -> active = !attribute.getValue().equals("0");
                                }
                        }
                } else {
                        for (Element sub : element.elements("parameter")) {
                                switch (CommonCon1.attributeValue(sub, "name")) {
                                        case "Frequency" -> frequency = Float.parseFloat(CommonCon1.attributeValue(sub, "value"));
                                        case "SteeringX" -> steeringX = Float.parseFloat(CommonCon1.attributeValue(sub, "value"));
                                        case "Active" -> active = !sub.attributeValue("value").equals("0");
                                }
                        }
                }
                return new ReferenceBeam(frequency, steeringX, active);
        }

        float getFrequency() {
                return frequency;
        }

        float getSteeringX() {
                return steeringX;
        }

        public boolean isActive() {
                return active;
        }

        int getChannel() {
                return channel;
        }

        void setChannel(int channel) {
                this.channel = channel;
        }
}
