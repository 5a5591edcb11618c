/*
 * Mouse motion listener that turns the pointer's vertical position into an Sv value and shows a
 * tooltip table with that Sv, its alpha and the histogram count. Dragging is handled exactly like
 * plain movement, so the tooltip keeps updating while a button is held.
 */
package no.torteno.promus.lsss.aspects;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import no.torteno.promus.lsss.engine.EngineContext;
import no.torteno.tools.Utils;
import no.torteno.tools.swing.TableToolTipBuilder;

class TooltipMouseListener implements MouseMotionListener {
    final EngineContext settings;
    final AspectsView view;

    TooltipMouseListener(AspectsView view,
            EngineContext engine) {
        this.view = view;
        this.settings = engine;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        mouseMoved(e);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // Only y is used: the alpha overlay maps the panel's vertical axis to Sv, and that one
        // value is then looked up in both the histogram and the alpha function.
        float sv = view.alphaOverlay.yToValue(e.getY());
        int count = view.histogramOverlay.logSvToCount(sv);
        var funct = settings.getTransferFunction().getAlphaFunction();
        float alpha = funct.getAlpha(sv);
        String text = new TableToolTipBuilder()
                .addRow("Sv [dB]", String.valueOf((int) Math.floor(sv)))
                .addRow("Alpha", String.valueOf(Utils.round(alpha, 1000f)))
                .addRow("Histogram count", String.valueOf(count))
                .build();
        view.colorPanel.getComponent().setToolTipText(text);
    }

}
