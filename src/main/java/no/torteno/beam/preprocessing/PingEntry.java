/*
 * Per-ping data for the combining step: its preprocessed grid, its mapping from the central ping,
 * and its masks.
 */
package no.torteno.beam.preprocessing;

import no.torteno.profos.data.FloatGrid;
import no.torteno.sonar.data.mask.MaskBuilder;
import no.torteno.beam.transform.Transform;

record PingEntry(FloatGrid result, Transform geometry, MaskBuilder context) {

}
