/*
 * Declares an empty interface marked with JSpecify's NullMarked annotation.
 */
package no.torteno.prombe.lsss.help;

import org.jspecify.annotations.NullMarked;

@NullMarked interface Marker { }
