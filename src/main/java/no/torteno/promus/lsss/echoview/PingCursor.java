package no.torteno.promus.lsss.echoview;

import no.torteno.tools.math.linalg.Vec3;

/**
 * The point of the current ping that the 2D view marks and slices through, and the 3D view marks too.
 */
public final class PingCursor {

	private final EchogramContext context;
	/**
	 * Starts at the origin until setPosition is called.
	 */
	private Vec3 position = Vec3.ZERO;

	PingCursor(EchogramContext context) {
		this.context = context;
	}

	/** Sets the point [m, transducer coordinates] that {@link #update()} shows. */
	public void setPosition(Vec3 position) {
		this.position = position;
	}

	/**
	 * Only this call moves the map view; setPosition alone shows nothing.
	 */
	public void update() {
		context.getMapView().centerOn(position);
	}
}
