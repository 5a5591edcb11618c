package no.privenix.privenix;

import org.jspecify.annotations.NullMarked;

/**
 * Empty marker interface annotated with {@code @NullMarked}.
 */
@NullMarked
interface NullMarkedMarker {}
