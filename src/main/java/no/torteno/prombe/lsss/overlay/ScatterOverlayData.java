/*
 * Draws primary and secondary scatter items over the echogram. On each hit test it also records,
 * in the owning overlay, the sample under the mouse.
 */
package no.torteno.prombe.lsss.overlay;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.stream.Stream;

import no.torteno.lsss.modules.echogram.overlays.BaseEchogramOverlay;

final class ScatterOverlayData extends BaseEchogramOverlay.TransformedDisplayData {

    final ScatterOverlay overlay;
    private final List<ScatterItem> primaryScatters;
    private final List<ScatterItem> secondaryScatters;

    /**
     * The raw List parameters are stored in typed fields without a check. Callers must pass lists
     * of ScatterItem.
     */
    ScatterOverlayData(ScatterOverlay overlay, List primary, List secondary) {
        super(overlay);
        this.overlay = overlay;
        primaryScatters = primary;
        secondaryScatters = secondary;
    }

    @Override
    protected void transformedDraw(Graphics2D g) {
        ScatterItem.draw(g, primaryScatters, secondaryScatters);
    }

    @Override
    public boolean intersects(Rectangle2D doubleTransformedMouse) {
        // Primary items are searched before secondary ones, and the first shape hit wins. With no
        // hit, selectedSample becomes null, so every hit test replaces the previous selection.
        overlay.selectedSample = Stream.concat(primaryScatters.stream(), secondaryScatters.stream())
                .filter(s -> s.shape().intersects(doubleTransformedMouse))
                .map(ScatterItem::sampleOf)
                .findFirst().orElse(null);
        return overlay.selectedSample != null;
    }
}
