package no.torteno.promus.phantom;

import org.jspecify.annotations.NullMarked;

/**
 * Marker interface
 */
@NullMarked
interface PhantomMarker {
}
