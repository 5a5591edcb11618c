package no.torteno.a.d.a.timestamp;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface TimeMarker {}
