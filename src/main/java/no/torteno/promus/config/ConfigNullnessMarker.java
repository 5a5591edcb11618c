/*
 * Empty package-private interface whose only content is JSpecify's NullMarked annotation.
 */
package no.torteno.promus.config;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface ConfigNullnessMarker {
}
