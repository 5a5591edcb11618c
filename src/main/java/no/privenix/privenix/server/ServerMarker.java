/*
 * Package-private interface with no members in the server package, annotated with JSpecify's
 * @NullMarked.
 */
package no.privenix.privenix.server;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface ServerMarker {
}
