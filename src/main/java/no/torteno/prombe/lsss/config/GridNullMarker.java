package no.torteno.prombe.lsss.config;

import org.jspecify.annotations.NullMarked;

/**
 * Empty null-marked marker interface.
 */
@NullMarked
interface GridNullMarker {}
