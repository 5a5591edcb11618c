/*
 * An empty, package-private interface declared under null-marked type defaults.
 */
package no.torteno.beam.cache;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface BeamMaskTag {

}
