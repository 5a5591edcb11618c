/*
 * Declares an empty interface checked under null-marked rules; it has no members to implement.
 */
package no.torteno.prombe.lsss.gui.alpha;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface AlphaFunctionMarker {
}
