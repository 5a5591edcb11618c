/*
 * Empty package-private interface, marked @NullMarked, with no members.
 */
package no.torteno.promus.lsss.school.aspects.distribution;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface ChartMarker {

}
