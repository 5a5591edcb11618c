/*
 * Empty package-private interface; @NullMarked makes its type usages non-null by default.
 */
package no.torteno.vertical.nodes;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface Marker {
}
