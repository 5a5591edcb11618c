package no.torteno.app.view.overlay.scene;

import com.jogamp.opengl.GL2;

import no.torteno.beam.transform.LocalGeoFrame;
import no.torteno.overlay.AbstractView2D;
import no.torteno.overlay.ViewLayer;
import no.torteno.tools.parameter.Name;
import no.privenix.lsss.api.util.GeoPoint;

/**
 * A layer that draws in geographic degrees (longitude, latitude) relative to the origin of the view's local frame.
 */
public abstract class GeoNode extends ViewLayer {

	protected GeoNode(AbstractView2D view, Name name) {
		super(view, name);
	}

	@Override
	protected void draw(GL2 gl) {
		LocalGeoFrame frame = getView().getCoordinator();
		// With no local frame there is no origin to draw against, so nothing is drawn.
		if (frame == null) {
			return;
		}
		GeoPoint metersPerDegree = frame.getMetersPerDegree();
		// Push and pop keep the degree scaling from reaching later layers.
		gl.glPushMatrix();
		// Scales x and y by metres per degree, so vertices in degrees land in local metres.
		gl.glScaled(metersPerDegree.getX(), metersPerDegree.getY(), 1);
		drawOverlay(gl, frame.getOrigin());
		gl.glPopMatrix();
	}

	/** Draws with vertices given as degrees east and north of {@code origo}. */
	protected abstract void drawOverlay(GL2 gl, GeoPoint origo);
}
