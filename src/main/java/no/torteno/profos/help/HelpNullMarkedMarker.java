package no.torteno.profos.help;

import org.jspecify.annotations.NullMarked;

/**
 * Empty marker type annotated with {@link NullMarked}.
 */
@NullMarked
interface HelpNullMarkedMarker {
}
