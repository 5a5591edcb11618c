/*
 * Empty interface that only carries JSpecify's NullMarked annotation.
 */
package no.torteno.school.timestamp;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface TimeMarker {}
