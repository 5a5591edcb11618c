package no.torteno.prombe.lsss;

import org.jspecify.annotations.NullMarked;

/**
 * Empty null-marked marker interface.
 */
@NullMarked
interface PrombeNullMarker {}
