/*
 * Swing view that stacks a histogram overlay and an alpha function overlay on the transfer
 * function's Sv colour panel. Alpha changes are forwarded to the PROMUS ping display module. A
 * mouse motion listener reads the panel and both overlays to build tooltips, which is why they are
 * package-visible fields.
 */
package no.torteno.promus.lsss.aspects;

import java.util.function.Consumer;

import javax.swing.JComponent;

import no.torteno.korona.viewer.SvColorPanel;
import no.torteno.lsss.modules.BaseViewModule.BaseView;
import no.torteno.lsss.util.overlays.AlphaFunctionOverlay;
import no.torteno.lsss.util.overlays.HistogramOverlay;
import no.torteno.promus.lsss.beammask.PromusPingDisplayModule;

final class AspectsView extends BaseView {

    final SvColorPanel colorPanel;
    final HistogramOverlay histogramOverlay;
    final AlphaFunctionOverlay alphaOverlay;

    AspectsView(AspectsModule module) {
        super(module);
        var settings = module.getSettings();
        this.colorPanel = new SvColorPanel(settings.getTransferFunction()
                .getColorConverterContainer());
        // The histogram covers the echogram info's ping range and reports range changes back
        // through onRangeChanged.
        histogramOverlay = new HistogramOverlay(module.getLSSS(),
                settings.getTransferFunction(), settings.getEchogramInfo().getPingRange(),
                settings.getEchogramInfo()::onRangeChanged);
        colorPanel.addOverlay(histogramOverlay);
        // The ping display module is looked up once here, so later alpha changes always go to this
        // one instance.
        var disp = module.getLSSS().getModuleManager().getModule(PromusPingDisplayModule.class);
        alphaOverlay = new AlphaFunctionOverlay(settings.getTransferFunction());
        // The cast picks the Consumer overload of addListener for the method reference; the
        // listener receives the Boolean sent by the alpha overlay's change manager.
        alphaOverlay.getModifyingChangeManager()
                .addListener((Consumer<Boolean>) disp::onAlphaChanged);
        colorPanel.addOverlay(alphaOverlay);

        // The listener goes on the same component that getComponent returns, so tooltips appear
        // wherever this view is shown.
        colorPanel.getComponent().addMouseMotionListener(new TooltipMouseListener(
                this, settings));
    }

    @Override
    public JComponent getComponent() {
        return colorPanel.getComponent();
    }
}
