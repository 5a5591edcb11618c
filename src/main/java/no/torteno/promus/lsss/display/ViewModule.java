/*
 * Hosts a SchoolTreeView that the holder builds from a supplier, and keeps its detail current.
 * onEnable routes echogram changes, selection changes and status-100 changes to the selected
 * school into one coalescing listener that calls updateDetail, then fires it once. The settings
 * and engine state come from the plugin's engine at construction and are exposed to the view
 * package-privately.
 */
package no.torteno.promus.lsss.display;

import java.util.function.Consumer;

import no.torteno.lsss.modules.BaseViewModule;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.EngineContext;
import no.torteno.promus.lsss.engine.state.PingSource;
import no.torteno.promus.lsss.growth.GrowthContext;
import no.torteno.promus.lsss.growth.SchoolChange;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.swing.ViewHolder;

public final class ViewModule extends BaseViewModule {

    private final ViewHolder<SchoolTreeView> holder = new ViewHolder<>(() -> new SchoolTreeView(this));
    private final GrowthContext settings;
    private final PingSource engineState;

    public ViewModule(ModuleInfo<PromusPlugin> moduleInfo) {
        super(moduleInfo);
        EngineContext engine = moduleInfo.plugin().getEngine();
        this.engineState = engine.getEchogramInfo();
        this.settings = engine.getSchoolStore();
    }

    GrowthContext getSettings() {
        return settings;
    }

    PingSource getEngineState() {
        return engineState;
    }

    protected void onEnable(ListenerRegistry reg) {
        // All three sources share this single listener, so bursts of events are handled through
        // the holder's coalescing.
        Listener updateState = holder.coalescingListener(SchoolTreeView::updateDetail);
        reg.add(engineState.getChangeManager(), updateState);
        reg.add(settings.getSelectionChangeManager(), updateState);

        // Refresh on changes of type 100 to the active school.
        Consumer<SchoolChange> onChange = c -> {
            // Changes to other schools, or changes with any other status value, are ignored.
            if (c.school().equals(settings.getSelectedSchool())
                    && c.updateStatus() == 100) {
                updateState.listen();
            }
        };
        reg.add(settings.getSchoolChanges(), onChange);

        // Initial call so the view shows the current state as soon as the module is enabled.
        updateState.listen();
    }

    public ViewHolder<? extends BaseView> getViewHolder() {
        return holder;
    }
}
