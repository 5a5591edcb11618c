/*
 * Assembles the alpha function view on one Sv colour panel built from the engine transfer
 * function's colour converters. A histogram overlay fed by the index tracker's histogram and ping
 * changes is added first. An alpha function overlay on the same transfer function is added after
 * it. A tooltip listener on the panel reads both overlays to describe the point under the mouse.
 */
package no.torteno.prombe.lsss.gui.alpha;

import javax.swing.JComponent;

import no.torteno.korona.viewer.SvColorPanel;
import no.torteno.lsss.modules.BaseViewModule.BaseView;
import no.torteno.lsss.util.overlays.AlphaFunctionOverlay;
import no.torteno.lsss.util.overlays.HistogramOverlay;
import no.torteno.prombe.lsss.engine.PrombeEngine;

final class AlphaFunctionView extends BaseView {

    final SvColorPanel colorPanel;
    final HistogramOverlay histogramOverlay;
    final AlphaFunctionOverlay alphaOverlay;

    AlphaFunctionView(AlphaFunctionModule module) {
        super(module);
        PrombeEngine engine = module.getEngine();
        colorPanel = new SvColorPanel(engine.getTransferFunction().getColorConverterContainer());
        histogramOverlay = new HistogramOverlay(module.getLSSS(), engine.getTransferFunction(), engine.getIndexTracker().getPingChangeManager(), engine.getIndexTracker()::getHistogram);
        colorPanel.addOverlay(histogramOverlay);
        alphaOverlay = new AlphaFunctionOverlay(engine.getTransferFunction());
        colorPanel.addOverlay(alphaOverlay);
        // The listener reads alphaOverlay and histogramOverlay from this view, so it is registered
        // only after both fields are assigned.
        colorPanel.getComponent().addMouseMotionListener(new AlphaFunctionTooltipListener(this, engine));
    }

    @Override
    public JComponent getComponent() {
        return colorPanel.getComponent();
    }
}
