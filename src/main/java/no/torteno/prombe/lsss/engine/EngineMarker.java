package no.torteno.prombe.lsss.engine;

import org.jspecify.annotations.NullMarked;

/**
 * Empty marker interface annotated with {@link NullMarked}.
 */
@NullMarked
interface EngineMarker {
}
