package no.torteno.promus.a.c.smoothing;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface SmoothingNullMarker {

}
