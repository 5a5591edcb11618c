/*
 * Turns the XML document of a CON1 datagram into a SteeringPingItem. The constructor parses the
 * fan beam count, both reference beams and the beam arrays. assignReferenceChannels then matches
 * each active reference beam to one of the last two receive channels. Finally buildItem converts
 * per-beam receive steering into beam edges and reference overrides. The order matters, because
 * buildItem reads the channels and steeringByBeam that assignReferenceChannels fills. Number parse
 * errors become DatagramFormatException, which Con1ItemFactory catches.
 */
package no.torteno.prombe.datagram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import no.torteno.korona.data.datagrams.CommonCon1;
import no.torteno.korona.data.datagrams.CommonCon1.BeamArrays;
import no.torteno.korona.data.datagrams.Con1Datagram;
import no.torteno.korona.data.datagrams.DatagramFormatException;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Builds a SteeringPingItem from a Con1Datagram
 */
final class Con1ItemBuilder {
        private final Con1Datagram datagram;
        private final FanConfig fan;
        /**
         * Only the reference beams marked active, A before B.
         */
        private final List<ReferenceBeam> refBeams = new ArrayList<>();
        /**
         * Maps a zero-based receive channel to its reference beam's SteeringX. It is filled by
         * assignReferenceChannels.
         */
        private final Map<Integer, Float> steeringByBeam = new HashMap<>();
        private final BeamArrays beamArrays;
        private final SteeringPingItem item;

        Con1ItemBuilder(Con1Datagram datagram, Document document) {
                this.datagram = datagram;
                Element root = document.getRootElement();
                Element config = CommonCon1.element(root, "Configuration");

                try {
                        fan = FanConfig.parse(CommonCon1.element(config, FanConfig.FAN_TAG));
                        ReferenceBeam refA = ReferenceBeam.parse(CommonCon1.element(config, ReferenceBeam.TAG_A));
                        ReferenceBeam refB = ReferenceBeam.parse(CommonCon1.element(config, ReferenceBeam.TAG_B));

                        if (refA.isActive()) {
                                refBeams.add(refA);
                        }
                        if (refB.isActive()) {
                                refBeams.add(refB);
                        }

                        beamArrays = BeamArrays.create(CommonCon1.element(root, "BeamArrays"));
                } catch (NumberFormatException ex) {
                        throw new DatagramFormatException("Error parsing CON1", ex);
                }
                assignReferenceChannels();
                item = buildItem();
        }

        private SteeringPingItem buildItem() {
                List<Float> beamAngles = new ArrayList<>();
                // Beams are numbered from 1 here. There is one angle per fan beam, and reference
                // channels are not included.
                for (int beam = 1, count = fan.getBeamCount(); beam <= count; ++beam) {
                        beamAngles.add(steeringAngle(beam));
                }

                List<Float> angles = computeBeamEdges(beamAngles);

                // Extract reference beam steering angles
                Map<Integer, Float> refAngles = new TreeMap<>();
                for (ReferenceBeam refBeam : refBeams) {
                        // The key is channel + 1, which turns the zero-based channel into the
                        // 1-based beam number used by SteeringPingItem.angleOfBeam.
                        refAngles.put(refBeam.getChannel() + 1, refBeamSteering(refBeam));
                }

                return new SteeringPingItem(angles, refAngles, datagram);
        }

        /**
         * Places an edge halfway between each pair of neighbouring centres and extrapolates half a
         * spacing past both ends, giving one more edge than beams. For example, centres 260, 270
         * and 280 give edges 255, 265, 275 and 285.
         */
        private static List<Float> computeBeamEdges(List<Float> beamAngles) {
                // Two centres are the minimum needed to know the spacing at each end. A fan count
                // of 0 or 1 fails here.
                if (beamAngles.size() <= 1) {
                        throw new DatagramFormatException("Number of beams must be greater than 1: " + beamAngles.size());
                }
                float firstEdge = beamAngles.getFirst() - 0.5f * (beamAngles.get(1) - beamAngles.getFirst());
                float lastEdge = beamAngles.getLast() + 0.5f * (beamAngles.getLast() - beamAngles.get(beamAngles.size() - 2));
                List<Float> edges = new ArrayList<>();

                edges.add(firstEdge);
                for (int i = 0; i < beamAngles.size() - 1; ++i) {
                        edges.add(0.5f * (beamAngles.get(i) + beamAngles.get(i + 1)));
                }
                edges.add(lastEdge);

                return edges;
        }

        // Assumes the frequency arrays contains reference beams
        private void assignReferenceChannels() {
                // With no fan beams nothing is assigned, and steeringByBeam stays empty.
                if (fan.getBeamCount() > 0) {
                        // Reference channels are expected after the fan channels, so there must be
                        // at least one entry per fan beam plus one per active reference. For
                        // example, 128 beams and two references need 130.
                        if (beamArrays.frequencyRx.length < fan.getBeamCount() + refBeams.size()) {
                                throw new DatagramFormatException("Not enough channels to assign reference beams");
                        }
                        for (ReferenceBeam refBeam : refBeams) {
                                assignReferenceChannel(refBeam.getFrequency(), refBeam);
                                steeringByBeam.put(refBeam.getChannel(), refBeam.getSteeringX());
                        }
                }
        }

        private void assignReferenceChannel(float frequency, ReferenceBeam refBeam) {
                // The second-to-last channel is checked first. If both last channels share a
                // frequency, both references get that channel, and the later steering replaces the
                // earlier one in steeringByBeam.
                if (beamArrays.frequencyRx[beamArrays.frequencyRx.length - 2] == frequency) {
                        refBeam.setChannel(beamArrays.frequencyRx.length - 2);
                } else if (beamArrays.frequencyRx[beamArrays.frequencyRx.length - 1] == frequency) {
                        refBeam.setChannel(beamArrays.frequencyRx.length - 1);
                } else {
                        throw new DatagramFormatException("Unable to assign reference beam");
                }
        }

        private float refBeamSteering(ReferenceBeam refBeam) {
                // Looks the steering up by channel, so assignReferenceChannels must have run. It
                // uses the same 270 degree shift as the fan beams.
                return 270.0f + steeringByBeam.get(refBeam.getChannel());
        }

        /**
         * beam is 1-based, while steeringRxY is indexed from 0.
         */
        private float steeringAngle(int beam) {
                // Receive steering angle offset by 270 degrees
                return 270.0f + beamArrays.steeringRxY[beam - 1];
        }

        SteeringPingItem getItem() {
                return item;
        }
}
