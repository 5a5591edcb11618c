/*
 * Keeps the histogram panel's tooltip in step with the mouse. The pointer's y position is turned
 * into an Sv value in dB through the owner's y axis. That value is used for both the histogram
 * count lookup and the alpha from the engine's alpha function. The three values are shown as rows
 * of a table tooltip.
 */
package no.torteno.prombe.lsss.tooltip;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import no.torteno.prombe.lsss.engine.EngineContext;
import no.torteno.tools.Utils;
import no.torteno.tools.swing.TableToolTipBuilder;

class TooltipMouseListener
    implements MouseMotionListener {

    final EngineContext engine;
    final AlphaHistogramPanel owner;

    TooltipMouseListener(AlphaHistogramPanel owner, EngineContext engine) {
        this.owner = owner;
        this.engine = engine;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // A drag is handled as a move, so the tooltip keeps updating while a button is held.
        mouseMoved(e);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        float db = owner.yAxis.yToValue(e.getY());
        int histogramColumn = owner.histogram.logSvToCount(db);
        float alpha = engine.getAlphaSettings().getAlphaFunction().getAlpha(db);
        String tip = new TableToolTipBuilder()
            .addRow("Sv [dB]", new String[]{String.valueOf((int)Math.floor(db))})
            .addRow("Alpha", new String[]{String.valueOf(Utils.round(alpha, 1000.0F))})
            .addRow("Histogram count", new String[]{String.valueOf(histogramColumn)})
            .build();
        // Each move replaces the component's tooltip text, so the tooltip always shows the values
        // for the latest pointer position.
        owner.panel.getComponent().setToolTipText(tip);
    }
}
