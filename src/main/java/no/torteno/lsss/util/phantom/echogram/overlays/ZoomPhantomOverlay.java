/*
 * Lets a drag within EDGE pixels of the left edge, where a faint strip is drawn, zoom the depth
 * range. A press stores its point, and each drag updates current and repaints the blue outline of
 * the dragged span. A release sets top and bottom depth to the dragged span, or resets the zoom
 * when the movement is too small.
 */
package no.torteno.lsss.util.phantom.echogram.overlays;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;

import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.util.phantom.echogram.BasePhantomEchogramModule;

import org.jspecify.annotations.Nullable;

/**
 * Zooms the depths of the phantom echogram: a drag along its left edge shows the depths dragged over; a click
 * there shows all depths again.
 */
public final class ZoomPhantomOverlay extends BasePhantomOverlay {

	private static final int EDGE = 30;

	private volatile @Nullable Point start;
	/**
	 * The latest mouse y; it has meaning only while start is not null.
	 */
	private volatile int current;

	public ZoomPhantomOverlay(ModuleInfo<?> info, BasePhantomEchogramModule echogram) {
		super(info, echogram);
	}

	@Override
	protected @Nullable OverlayDisplayData recomputeDisplayData() {
		return new OverlayDisplayData() {
			@Override
			public void draw(Graphics2D g) {
				g.setColor(new Color(0, 0, 0, 30));
				g.fillRect(0, 0, EDGE, getHeight());
				Point s = start;
				if (s != null) {
					g.setColor(Color.BLUE);
					g.drawRect(0, Math.min(s.y, current), EDGE, Math.abs(current - s.y));
				}
			}
		};
	}

	@Override
	public boolean isActiveAt(Point p) {
		return p.x < EDGE;
	}

	@Override
	public void onActivate() {
		setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
	}

	@Override
	public void mousePressed(MouseEvent e) {
		start = e.getPoint();
		current = e.getY();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		current = e.getY();
		repaint();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		Point s = start;
		start = null;
		BasePhantomEchogramModule module = getPhantomEchogramModule();
		// No stored start, or under 3 pixels of vertical movement, counts as a click.
		if (s == null || Math.abs(e.getY() - s.y) < 3) {
			module.resetDepthZoom();
			return;
		}
		float top = module.topDepth.getFloatValue();
		float span = module.bottomDepth.getFloatValue() - top;
		// Both ends use the old top and span, computed before top is overwritten: with top 0 m,
		// bottom 200 m, height 400 and a drag from y 300 up to 100, the new range is 50 to 150 m.
		float a = top + span * Math.min(s.y, e.getY()) / Math.max(1, getHeight());
		float b = top + span * Math.max(s.y, e.getY()) / Math.max(1, getHeight());
		module.topDepth.setFloatValue(a);
		module.bottomDepth.setFloatValue(b);
	}
}
