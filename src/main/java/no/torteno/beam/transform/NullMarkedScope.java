package no.torteno.beam.transform;

import org.jspecify.annotations.NullMarked;

/**
 * Empty null-marked marker interface.
 *
 */
@NullMarked
interface NullMarkedScope {

}
