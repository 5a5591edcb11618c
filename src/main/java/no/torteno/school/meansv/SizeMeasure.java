/*
 * Empty null-marked package-private interface; it declares no methods.
 */
package no.torteno.school.meansv;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface SizeMeasure {
}
