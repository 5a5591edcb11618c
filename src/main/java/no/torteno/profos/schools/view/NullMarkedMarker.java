package no.torteno.profos.schools.view;

import org.jspecify.annotations.NullMarked;

/**
 * Empty marker type annotated with {@link NullMarked}.
 */
@NullMarked
interface NullMarkedMarker {
}
