/*
 * Configurable view module that builds its AspectsView through a supplier-backed ViewHolder and
 * saves only the alpha function of the engine's transfer function to and from XML. The engine
 * context and its transfer function are fetched once at construction. As a result, the view and
 * the XML round-trip both act on that same transfer function instance.
 */
package no.torteno.promus.lsss.aspects;

import no.torteno.korona.viewer.TransferFunction;
import no.torteno.lsss.modules.BaseViewModule;
import no.torteno.lsss.modules.BaseViewModule.BaseView;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.EngineContext;
import no.torteno.tools.swing.ViewHolder;

import org.dom4j.Element;

/**
 * Module showing the Sv colour panel of the transfer function with histogram
 * and alpha function overlays.
 */
public final class AspectsModule extends BaseViewModule {

    private final ViewHolder<AspectsView> viewHolder;
    private final EngineContext settings;
    private final TransferFunction transferFunction;

    public AspectsModule(ModuleInfo<PromusPlugin> info) {
        super(info);
        // The supplier hands this module to each view it creates, and that view reads the engine
        // settings back through getSettings.
        this.viewHolder = new ViewHolder<>(() -> new AspectsView(this));
        this.settings = info.plugin().getEngine();
        this.transferFunction = settings.getTransferFunction();
    }

    @Override
    public boolean isConfigurable() {
        return true;
    }

    @Override
    public Element toXml() {
        // Only the alpha function goes into the module XML; no other part of the transfer function
        // is written.
        return transferFunction.getAlphaFunction().toXml();
    }

    @Override
    public void fromXml(Element element) {
        var alphaFunction = transferFunction.getAlphaFunction();
        // Values are loaded into the existing alpha function object rather than replacing it, so
        // anything already holding that object sees the restored values.
        alphaFunction.fromXml(element);
    }

    @Override
    public ViewHolder<? extends BaseView> getViewHolder() {
        return viewHolder;
    }

    /**
     * Package-private accessor that AspectsView uses to reach the engine context.
     */
    EngineContext getSettings() {
        return settings;
    }
}
