/*
 * Builds the tooltip for the alpha function panel from the mouse position. The vertical position
 * is turned into an Sv value in dB by the view's alpha overlay. That value is then looked up in
 * the histogram overlay for a count and in the engine's alpha function for an alpha. Dragging is
 * handled exactly like plain movement, so the tooltip keeps updating while a button is held.
 */
package no.torteno.prombe.lsss.gui.alpha;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Objects;

import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.tools.Utils;
import no.torteno.tools.swing.TableToolTipBuilder;

class AlphaFunctionTooltipListener implements MouseMotionListener {

    final PrombeEngine engine;
    final AlphaFunctionView view;

    AlphaFunctionTooltipListener(AlphaFunctionView view, PrombeEngine engine) {
        this.engine = engine;
        this.view = Objects.requireNonNull(view);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        mouseMoved(e);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // Only the y coordinate is used, because the Sv axis runs vertically in this panel.
        float mouseSvDb = view.alphaOverlay.yToValue(e.getY());
        int logSvIntHistCount = view.histogramOverlay.logSvToCount(mouseSvDb);
        float mouseAlpha = engine.getTransferFunction().getAlphaFunction().getAlpha(mouseSvDb);
        // Sv is floored to a whole dB before display, so -63.4 shows as -64, while the count was
        // already looked up from the unfloored value.
        String toolTip = new TableToolTipBuilder()
                .addRow("Sv [dB]", String.valueOf((int) Math.floor(mouseSvDb)))
                .addRow("Alpha", String.valueOf(Utils.round(mouseAlpha, 1000f)))
                .addRow("Histogram count", String.valueOf(logSvIntHistCount)).build();
        // The tooltip goes on the colour panel's component, which is also the component this view
        // returns to the framework.
        view.colorPanel.getComponent().setToolTipText(toolTip);
    }
}
