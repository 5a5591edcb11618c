/*
 * Empty interface with no members, declared under null-marked defaults.
 */
package no.torteno.promus.lsss.picking.mask;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface PickMarker {
}
