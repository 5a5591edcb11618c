package no.torteno.a.d.a.pings;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface PingsMarker {}
