/*
 * Connects the engine's alpha function to the host's view-module framework. The constructor takes
 * the engine from the plugin and keeps the engine's transfer function. Saving and loading
 * round-trip the alpha function through an XML element. The view is created through a holder whose
 * supplier passes this module, and the view later calls getEngine to wire itself to the same
 * engine.
 */
package no.torteno.prombe.lsss.gui.alpha;

import no.torteno.korona.viewer.TransferFunction;
import no.torteno.lsss.modules.BaseViewModule;
import no.torteno.lsss.modules.BaseViewModule.BaseView;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.tools.swing.ViewHolder;

import org.dom4j.Element;

public final class AlphaFunctionModule extends BaseViewModule {

    /**
     * The supplier hands this module to the view so the view can reach the engine; the holder
     * decides when the view is actually created.
     */
    private final ViewHolder<AlphaFunctionView> viewHolder = new ViewHolder<>(() -> new AlphaFunctionView(this));
    private final PrombeEngine engine;
    private final TransferFunction transferFunction;

    public AlphaFunctionModule(ModuleInfo<PrombePlugin> moduleInfo) {
        super(moduleInfo);
        PrombePlugin plugin = moduleInfo.plugin();
        engine = plugin.getEngine();
        transferFunction = engine.getTransferFunction();
    }

    @Override
    public boolean isConfigurable() {
        return true;
    }

    @Override
    public Element toXml() {
        // Both save and load work on the alpha function object owned by the engine's transfer
        // function, so loaded settings change the function the engine itself uses.
        return transferFunction.getAlphaFunction().toXml();
    }

    @Override
    public void fromXml(Element moduleElement) {
        transferFunction.getAlphaFunction().fromXml(moduleElement);
    }

    @Override
    public ViewHolder<? extends BaseView> getViewHolder() {
        return viewHolder;
    }

    PrombeEngine getEngine() {
        return engine;
    }


}
