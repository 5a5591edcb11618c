/*
 * Declares an empty null-marked interface in the grow package.
 */
package no.torteno.viewer.selection.grow;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface GrowMarker {
}
