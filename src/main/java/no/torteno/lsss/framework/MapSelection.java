package no.torteno.lsss.framework;

import java.awt.geom.Rectangle2D;

import no.torteno.tools.misc.SelectionAction;

/**
 * A rectangle that the user drew on the map [degrees: longitude as x, latitude as y], and how it changes the
 * selection.
 */
public record MapSelection(Rectangle2D geoRect, SelectionAction action) {
}
