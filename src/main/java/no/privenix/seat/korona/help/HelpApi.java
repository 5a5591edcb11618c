/*
 * Declares an empty package-private interface that carries the JSpecify null-marked annotation.
 */
package no.privenix.seat.korona.help;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface HelpApi {}
