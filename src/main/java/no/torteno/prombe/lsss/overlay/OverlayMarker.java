package no.torteno.prombe.lsss.overlay;

import org.jspecify.annotations.NullMarked;

/**
 *
 * Marker interface for the overlay package.
 *
 */
@NullMarked
interface OverlayMarker {}
