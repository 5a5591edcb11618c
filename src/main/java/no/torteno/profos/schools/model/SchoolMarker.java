package no.torteno.profos.schools.model;

import org.jspecify.annotations.NullMarked;

/**
 * Empty marker interface of this package.
 */
@NullMarked
interface SchoolMarker {

}
