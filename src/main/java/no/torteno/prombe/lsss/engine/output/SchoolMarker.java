/*
 * Empty package-private interface marked @NullMarked, with no members.
 */
package no.torteno.prombe.lsss.engine.output;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface SchoolMarker {

}
