package no.torteno.a.c.d.echogram;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface SampleOverlayMarker {
}
