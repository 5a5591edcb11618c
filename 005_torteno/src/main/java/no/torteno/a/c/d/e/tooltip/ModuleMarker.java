package no.torteno.a.c.d.e.tooltip;

import org.jspecify.annotations.NullMarked;

/** Marker interface. */
@NullMarked
interface ModuleMarker {
}
