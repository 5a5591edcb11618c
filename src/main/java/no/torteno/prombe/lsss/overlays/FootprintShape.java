package no.torteno.prombe.lsss.overlays;

import java.awt.Shape;

import no.torteno.prombe.lsss.engine.output.School;

/**
 * Bundles a footprint shape with the School object used to determine it.
 *
 * @param item  the school under consideration
 * @param shape never null
 */
record FootprintShape(School item, Shape shape) {
}
