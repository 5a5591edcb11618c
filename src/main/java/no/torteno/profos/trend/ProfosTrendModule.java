package no.torteno.profos.trend;

import javax.swing.JComponent;

import no.torteno.overlay.AbstractView2D;
import no.torteno.lsss.modules.BaseViewModule;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.profos.ProfosPlugin;
import no.torteno.profos2.ProfosModule;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.swing.ViewHolder;

/**
 * Shows the range-dependent trend of the current omni ping (the median over the beams at each range, smoothed) and
 * the threshold that adaptive school growing uses, with markers at the value under the mouse in the omni view.
 */
public final class ProfosTrendModule extends BaseViewModule {
    private final ProfosModule profos;
    private final AbstractView2D omniView;
    private final TrendPlotPanel panel;
    private final ViewHolder<BaseView> view = new ViewHolder<>(() -> new BaseView(this) {
        @Override
        public JComponent getComponent() {
            return panel.getComponent();
        }
    });

    public ProfosTrendModule(ModuleInfo<ProfosPlugin> info) {
        super(info);
        profos = info.plugin().getService();
        omniView = profos.getSettings().getSettingsPanel();
        panel = new TrendPlotPanel(omniView, profos.getOmniGrowParameters());
    }

    @Override
    public ViewHolder<BaseView> getViewHolder() {
        return view;
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        // Data changes and threshold changes share one coalescing listener, so a burst of either
        // gives a single recompute.
        var refresh = newCoalescingExecListener(panel::refresh);
        registry.add(omniView.getDataChanges(), refresh);
        registry.add(profos.getOmniGrowParameters().adaptiveThreshold, refresh);
        // The mouse position only moves the markers and never recomputes the trend.
        registry.add(omniView.getGeoPositionChanges(), panel::updateFromGeoPoint);
        // Runs the refresh once at enable, so the plot shows the current ping before any change
        // arrives.
        refresh.listen();
    }

    @Override
    protected void onDisable() {
        // Empties the plot so a disabled module shows no stale trend.
        panel.reset();
    }
}
