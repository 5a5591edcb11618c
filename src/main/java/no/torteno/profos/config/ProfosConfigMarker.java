/*
 * Empty interface whose only content is the JSpecify null-marked annotation.
 */
package no.torteno.profos.config;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface ProfosConfigMarker {
}
