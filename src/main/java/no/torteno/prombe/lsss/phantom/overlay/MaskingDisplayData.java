/*
 * Holds precomputed pixel spans and paints them in three passes. Stored masking is filled over the
 * full height. Store spans and delete spans are drawn as bars along the bottom 10 pixels. Later
 * passes paint over earlier ones, so a delete bar covers a store bar wherever the two overlap.
 */
package no.torteno.prombe.lsss.phantom.overlay;

import java.awt.Graphics2D;
import java.util.List;

import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.echogram.overlays.MaskingDisplayOverlay;
import no.torteno.lsss.modules.interpretation.InterpretationModuleView;

/**
 * Show masking information.
 */
final class MaskingDisplayData extends OverlayDisplayData {
    private final List<PixelSpan> storedSpans;
    private final List<PixelSpan> storeSpans;
    private final List<PixelSpan> deleteSpans;
    /**
     * Overlay height in pixels; it sets both the full fill height and the bottom edge of the bars.
     */
    private final int height;

    MaskingDisplayData(List<PixelSpan> storedSpans,
            List<PixelSpan> storeSpans, List<PixelSpan> deleteSpans, int height) {
        this.storedSpans = storedSpans;
        this.storeSpans = storeSpans;
        this.deleteSpans = deleteSpans;
        this.height = height;
    }


    @Override
    public void draw(Graphics2D g) {
        // Show stored masking as fill
        g.setColor(MaskingDisplayOverlay.STORED_COLOR);
        storedSpans.forEach(span -> g.fillRect(span.start(), 0, span.length(), height));
          // Show areas where changes in masking are stored
        g.setColor(InterpretationModuleView.STORE_BUTTON_COLOR);
        // Each bar starts 10 pixels above the bottom; with height 200 it covers rows 190 to 199.
        storeSpans.forEach(span -> g.fillRect(span.start(), height - 10, span.length(), 10));
         // Show areas where changes in masking are deleted
        g.setColor(InterpretationModuleView.DELETE_BUTTON_COLOR);
        deleteSpans.forEach(span -> g.fillRect(span.start(), height - 10, span.length(), 10));
    }
}
