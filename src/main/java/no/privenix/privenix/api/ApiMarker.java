/*
 * Package-private interface with no members, annotated with JSpecify's @NullMarked.
 */
package no.privenix.privenix.api;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface ApiMarker {
}
