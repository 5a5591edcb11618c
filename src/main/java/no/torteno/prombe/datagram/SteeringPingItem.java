/*
 * Ping item describing a fan of beams by their edge angles in degrees, with optional per-beam
 * angle overrides for reference beams. Beams are numbered from 1, and beam n spans angles[n-1] to
 * angles[n], so k edges give k-1 beams. beamOfAngle maps an angle back to a beam by using
 * beamStart and the average step as a first guess and then checking edges. Items built from a CON1
 * datagram keep it as source for toDatagrams and makeCopy.
 */
package no.torteno.prombe.datagram;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import no.torteno.korona.data.datagrams.BaseDatagram;
import no.torteno.korona.data.datagrams.Con1Datagram;
import no.torteno.korona.data.ping.items.AbstractPingItem;
import no.torteno.korona.data.ping.items.PingItem;
import no.torteno.korona.viewer.variables.ContinuousVariable;
import no.torteno.korona.viewer.variables.ContinuousVariableSettings;
import no.torteno.tools.Utils;
import no.torteno.tools.range.FloatRange;

import org.jspecify.annotations.Nullable;

/**
 * Item used to display steering angles
 */
public final class SteeringPingItem extends AbstractPingItem {
        // Angle of the first beam edge in degrees
        private final float beamStart;
        // Average beam width in degrees
        private final float beamStep;
        // Angle of beam edges in degrees
        private final List<Float> angles;
        /**
         * Maps a 1-based beam number to a fixed angle that angleOfBeam returns instead of the beam
         * centre.
         */
        private final Map<Integer, Float> overrides = new TreeMap<>();

        // This is the source for overriding angles
        private @Nullable Con1Datagram source;

        // Default item with a single beam from 225 to 315 degrees
        public SteeringPingItem() {
                // Time 0 and no source, so toDatagrams is empty and makeCopy uses the two-argument
                // constructor.
                super(0L);
                beamStart = 225.0f;
                beamStep = 90.0f;
                angles = List.of(beamStart, beamStart + beamStep);
        }

        public SteeringPingItem(List<Float> angles, long ntDate) {
                super(ntDate);
                this.beamStart = angles.getFirst();
                // Average width across the whole fan. For example, edges 255, 265, 275 and 285
                // give (285 - 255) / 3 = 10.
                this.beamStep = (angles.getLast() - beamStart) / (angles.size() - 1);
                this.angles = angles;
        }

        public SteeringPingItem(List<Float> angles,
                Map<Integer, Float> refAngles,
                Con1Datagram source) {

                // The item takes its time from the datagram.
                this(angles, source.getNTDate());
                // Entries are copied into this item's own map, so later changes to refAngles do
                // not reach it.
                overrides.putAll(refAngles);
                this.source = source;
        }

        public Set<Integer> getOverriddenBeams() {
                // Live key view of the override map, in ascending beam order.
                return overrides.keySet();
        }

        public float getStart() {
                return beamStart;
        }

        public float getEnd() {
                return angles.getLast();
        }

        public List<Float> getAngles() {
                return angles;
        }

        // The fan as a range of the full circle, in degrees
        public ContinuousVariable getRangeVariable() {
                return new ContinuousVariable(new ContinuousVariableSettings(FloatRange.of(0f, 360f),
                        FloatRange.of(getStart(), getEnd())));
        }

        // Lower edge of each beam in degrees
        public List<Float> getMinAngles() {
                // Both lists are views of angles and are one element shorter. Index i gives beam
                // i+1.
                return angles.subList(0, angles.size() - 1);
        }

        // Upper edge of each beam in degrees
        public List<Float> getMaxAngles() {
                return angles.subList(1, angles.size());
        }

        public float angleOfBeam(int beam) {
                if (overrides.containsKey(beam)) {
                        return overrides.get(beam);
                } else {
                        // Without an override the result is the midpoint of the beam's edges. For
                        // example, beam 2 of edges 255, 265, 275 is 270.
                        return 0.5f * (angles.get(beam - 1) + angles.get(beam));
                }
        }

        public float lowerEdgeOf(int beam) {
                return angles.get(beam - 1);
        }

        public float upperEdgeOf(int beam) {
                return angles.get(beam);
        }

        public float beamWidthOf(int beam) {
                return upperEdgeOf(beam) - lowerEdgeOf(beam);
        }

        /**
         * Adds full turns to negatives, and % folds 360 and above. For example, -30 becomes 330
         * and 400 becomes 40.
         */
        private static float normalizeAngle(float angle) {
                while (angle < 0) {
                        angle += 360.0f;
                }
                return angle % 360.0f;
        }

        /**
         * Returns the number of the beam containing the angle. Angles outside
         * the fan give a number outside the valid beam range.
         */
        public int beamOfAngle(float angle) {
                angle = normalizeAngle(angle);
                // Try to guess the beam index
                int guess = (int) ((angle - beamStart) / beamStep);

                if (guess >= 0 && guess < angles.size()) {
                        // Keep within proper bounds, which
                        // means there is one more edge than beams
                        guess = Math.clamp(guess, 0, angles.size() - 2);
                        float start = angles.get(guess);
                        float end = angles.get(guess + 1);
                        // Edges are half-open: the lower edge belongs to the beam and the upper
                        // edge to the next one.
                        if (angle >= start && angle < end) {
                                return guess + 1;
                        } else if (angle < start) {
                                // The guess was too high, so only the edges up to the guessed one
                                // are searched.
                                int index = Utils.binarySearchForDouble(angles.subList(0, guess + 1),
                                        angle, Float::doubleValue);
                                return index > 0 ? index + 1 : -index - 1;
                        } else if (angle > end) {
                                int index = Utils.binarySearchForDouble(angles.subList(guess + 1, angles.size()),
                                        angle, Float::doubleValue);
                                return index > 0 ? guess + index + 2 : guess - index;
                        } else if (angle == end) {
                                return guess + 2;
                        } else {
                                return -1;
                        }
                } else {
                        // Outside the guessed range the number is returned unchecked. Below the
                        // fan it is 0 or less, and above the fan it exceeds the beam count.
                        return guess + 1;
                }
        }

        public int getBeamCount() {
                // One fewer than the number of edges, so the default item has a single beam.
                return angles.size() - 1;
        }

        @Override
        public List<BaseDatagram> toDatagrams() {
                // Items without a CON1 source, such as the default one, report no datagrams.
                return source != null ? List.of(source) : List.of();
        }

        @Override
        public PingItem makeCopy() {
                // Keeps the source and overrides when a source is present. The angle list is
                // shared with the copy, not duplicated.
                return source != null ?
                        new SteeringPingItem(angles, overrides, source) :
                        new SteeringPingItem(angles, getNTDate());
        }
}
