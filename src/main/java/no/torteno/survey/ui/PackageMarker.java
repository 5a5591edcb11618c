/*
 * Empty interface that carries JSpecify's NullMarked annotation and declares no members.
 */
package no.torteno.survey.ui;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface PackageMarker {
}
