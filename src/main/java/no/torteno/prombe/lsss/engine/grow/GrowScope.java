/*
 * Declares an empty package-private interface, with null-marked annotations.
 */
package no.torteno.prombe.lsss.engine.grow;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface GrowScope {
}
