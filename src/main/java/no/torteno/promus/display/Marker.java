package no.torteno.promus.display;

import org.jspecify.annotations.NullMarked;

/**
 * Marker interface without members.
 *
 */
@NullMarked
interface Marker {

}
