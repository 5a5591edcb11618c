package no.torteno.prombe.lsss.gui.echogram;

import org.jspecify.annotations.NullMarked;

/**
 * Declares an empty interface checked under null-marked rules; it has no members to implement.
 */
@NullMarked
interface SchoolMarker {
}
