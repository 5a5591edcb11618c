/*
 * Record pairing a School with a TransducerPose.
 */
package no.torteno.promus.lsss.beammask;

import no.torteno.promus.display.TransducerPose;
import no.torteno.promus.lsss.growth.School;

public record ConfigPair(School session, TransducerPose store) {
}
