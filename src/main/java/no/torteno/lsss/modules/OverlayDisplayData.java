package no.torteno.lsss.modules;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * What an overlay computed for drawing, in pixels of its module's view.
 */
public abstract class OverlayDisplayData {

	public abstract void draw(Graphics2D g);

	/** Text that is drawn after all shapes. */
	public void drawText(Graphics2D g) {
	}

	/** Whether the drawing touches {@code region}; the overlay under the mouse becomes the active one. */
	public boolean intersects(Rectangle2D region) {
		return false;
	}
}
