package no.torteno.app.view.overlay.scene;

import no.torteno.overlay.AbstractView2D;
import no.torteno.overlay.ViewLayer;
import no.torteno.tools.parameter.Name;

/**
 * A layer that marks points given in the view's model coordinates (local metres); not one of the view's
 * switchable layers, it is added with {@link AbstractView2D#addNode}.
 */
public abstract class PointNode extends ViewLayer {

	/**
	 * Adds nothing to ViewLayer; subclasses do the drawing.
	 */
	protected PointNode(AbstractView2D view, Name name) {
		super(view, name);
	}
}
