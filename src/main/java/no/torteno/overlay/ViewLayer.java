/*
 * Base for overlay display nodes that each belong to one view. Each layer keeps its name and view,
 * and reaches the current ping and the model through that view.
 */
package no.torteno.overlay;

import no.torteno.profos.data.Ping;
import no.torteno.app.view.MapViewModel;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.parameter.Name;

import org.jspecify.annotations.Nullable;

/**
 * The base class for overlay layers.
 */
public abstract class ViewLayer extends JoglDisplayNode
{
    private final Name layerName;
    private final AbstractView2D view;

    protected ViewLayer(
            final AbstractView2D view,
            final Name layerName)
    {
        this.view = view;
        this.layerName = layerName;
    }

    public Name getLayerName()
    {
        return this.layerName;
    }

    public AbstractView2D getView()
    {
        return this.view;
    }

    public @Nullable Ping getFrame()
    {
        // Read afresh on every call, so it follows dataset changes. It is null at least when the
        // view has no dataset.
        return this.view.getCurrentFrame();
    }

    public MapViewModel getViewEngine()
    {
        return this.view.getEngine();
    }

    public void toggleVisible()
    {
        this.setVisible(!this.isVisible());
    }
}
