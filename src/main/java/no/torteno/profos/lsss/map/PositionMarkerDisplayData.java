/*
 * Paints waypoint markers prepared by PositionMarkerOverlay as filled shapes: unselected ones in
 * dull red first, then selected ones in green, so where markers overlap a selected one lies on
 * top.
 */
package no.torteno.profos.lsss.map;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.app.view.PlotColors;
import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;

final class PositionMarkerDisplayData extends BaseMapOverlay.TransformedDisplayData {
    private final Path2D.Float unselectedMarkers;
    private final Path2D.Float selectedMarkers;

    PositionMarkerDisplayData(PositionMarkerOverlay parent, Path2D.Float unselectedMarkers, Path2D.Float selectedMarkers) {
        super(parent);
        this.unselectedMarkers = unselectedMarkers;
        this.selectedMarkers = selectedMarkers;
    }

    @Override
    public void transformedDraw(Graphics2D g) {
        g.setColor(PlotColors.dullRed);
        g.fill(unselectedMarkers);
        g.setColor(PlotColors.green);
        g.fill(selectedMarkers);
    }
}
