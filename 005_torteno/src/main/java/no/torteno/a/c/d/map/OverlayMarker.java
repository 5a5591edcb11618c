package no.torteno.a.c.d.map;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface OverlayMarker {
}
