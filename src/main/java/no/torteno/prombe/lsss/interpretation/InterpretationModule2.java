/*
 * Plugin view module that builds an InterpretationView lazily and, while enabled, wires engine
 * events to the view's refresh methods. Selection changes refresh the selection state, transducer
 * argument changes repaint rows, transducer changes reload the school list, and any of five
 * settings or data sources refresh the store and delete buttons. All listeners are coalescing and
 * are registered through the registry passed to onEnable.
 */
package no.torteno.prombe.lsss.interpretation;

import java.util.List;

import no.torteno.lsss.modules.BaseViewModule;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.swing.ViewHolder;

public final class InterpretationModule2 extends BaseViewModule {
    private final ViewHolder<InterpretationView> view;
    private final PrombeEngine engine;

    public InterpretationModule2(ModuleInfo<PrombePlugin> moduleInfo) {
        super(moduleInfo);
        // The holder builds the view only on demand. The supplier passes this module so the view
        // can reach the engine and LSSS services.
        view = new ViewHolder<>(() -> new InterpretationView(this));
        engine = moduleInfo.plugin().getEngine();
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        registry.add(engine.getSelectionHandler().getChangeManager(), view.coalescingListener(InterpretationView::refreshState));
        registry.add(engine.getTransducerRegistry().getArgChangeManager(), view.coalescingListener(InterpretationView::refreshRows));
        registry.add(engine.getTransducerRegistry().getChangeManager(), view.coalescingListener(InterpretationView::reloadItems));
        registry.add(view.coalescingListener(InterpretationView::refreshButtons), List.of(
                getInterpretationSettings().getPingRangeChangeManager(),
                getConfigurationManager().getGridConf().horizontalGridUnit,
                engine.getSettingsDataSource().getGridChangeManager(),
                engine.getPingData().getChangeManager(),
                engine.getDatabaseTable().getStore().getChangeManager()));
        // A full refresh runs once on enable, only if the view already exists, so the view catches
        // up on changes made while the module was disabled.
        view.ifView(InterpretationView::refreshAll);
    }

    @Override
    public ViewHolder<? extends BaseViewModule.BaseView> getViewHolder() {
        return view;
    }

    PrombeEngine getEngine() {
        return engine;
    }
}
