package no.torteno.prombe.lsss.engine.database.scatter;

import java.util.Map;

import no.torteno.korona.util.masking.BeamMask;

/**
 * The mask of a school on one channel of a ping, with the share of each acoustic category of the school.
 */
record MaskedAssignment(BeamMask mask, Map<Integer, Float> shares) {
}
