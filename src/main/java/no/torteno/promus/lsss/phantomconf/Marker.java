package no.torteno.promus.lsss.phantomconf;

import org.jspecify.annotations.NullMarked;

/**
 * Empty interface carrying the null-marking annotation.
 */
@NullMarked
interface Marker {}
