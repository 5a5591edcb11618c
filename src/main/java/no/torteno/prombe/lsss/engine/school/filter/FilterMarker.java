/*
 * Empty package-private interface that carries a JSpecify @NullMarked annotation.
 */
package no.torteno.prombe.lsss.engine.school.filter;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface FilterMarker {
}
