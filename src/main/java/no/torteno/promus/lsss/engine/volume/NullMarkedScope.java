package no.torteno.promus.lsss.engine.volume;

import org.jspecify.annotations.NullMarked;

/**
 * Package scoped null marking.
 */
@NullMarked
interface NullMarkedScope {}
