package no.torteno.a.d.a.bounding;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface BoxMarker {
}
