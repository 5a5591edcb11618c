package no.torteno.promus.bottomdetect;

import org.jspecify.annotations.NullMarked;

/**
 * Marker interface carrying the {@link NullMarked} annotation.
 */
@NullMarked
interface NullMarkedScope {
}
