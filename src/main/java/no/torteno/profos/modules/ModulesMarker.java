/*
 * Empty interface that carries JSpecify's @NullMarked annotation and has no members.
 */
package no.torteno.profos.modules;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface ModulesMarker {
}
