package no.torteno.profos.lsss.omni.tooltip;

import org.jspecify.annotations.NullMarked;

/** Marker interface. */
@NullMarked
interface ModuleMarker {
}
