package no.torteno.a.c.d.interpretation;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface InterpretationMarker {
}
