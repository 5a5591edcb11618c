/*
 * Declares an empty package-private interface annotated with JSpecify's NullMarked.
 */
package no.torteno.profos.settings;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface SettingsMarker {}
