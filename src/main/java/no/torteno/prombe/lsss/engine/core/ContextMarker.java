/*
 * Declares an empty package-private marker interface under jspecify's NullMarked defaults.
 */
package no.torteno.prombe.lsss.engine.core;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface ContextMarker {
}
