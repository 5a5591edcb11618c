package no.torteno.promus.korona.common;

import org.jspecify.annotations.NullMarked;

/**
 * Annotated with {@link NullMarked}: types are treated as {@link org.jspecify.annotations.NonNull} by default.
 * <p>
 * If a parameter is to be allowed to be null, it must be annotated with {@link org.jspecify.annotations.Nullable}.
 */

@NullMarked
interface NullMarkedScope {
}
