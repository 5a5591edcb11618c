package no.torteno.a.d.a.beamsize;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface BeamSizeMarker {}
