/*
 * Empty interface that only carries JSpecify's NullMarked annotation.
 */
package no.torteno.school.pings;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface PingsMarker {}
