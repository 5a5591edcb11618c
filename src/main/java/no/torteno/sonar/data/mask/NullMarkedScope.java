/*
 * Empty package-private interface carrying the JSpecify NullMarked annotation.
 */
package no.torteno.sonar.data.mask;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface NullMarkedScope {}
