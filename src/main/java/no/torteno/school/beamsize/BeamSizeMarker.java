/*
 * Empty interface that only carries JSpecify's NullMarked annotation.
 */
package no.torteno.school.beamsize;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface BeamSizeMarker {}
