/*
 * Lets the user drag a rectangle anywhere on the phantom echogram and, on release, hands it to the
 * module as an echogram selection. A press records the start, each drag rebuilds the rectangle and
 * repaints, and the release clears both, repaints, then converts the pixel rectangle to a time
 * span and a depth span. The rectangle is read from the field at paint time, so the display data
 * itself never needs recomputing.
 */
package no.torteno.lsss.util.phantom.echogram.overlays;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.util.geometry.EchogramRectangle;
import no.torteno.korona.region.EchogramSelection;
import no.torteno.korona.util.echogram.EchogramPingSettings;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.util.phantom.echogram.BasePhantomEchogramModule;
import no.torteno.tools.misc.SelectionAction;
import no.torteno.tools.range.FloatRange;

import org.jspecify.annotations.Nullable;

/**
 * Draws a selection rectangle in the phantom echogram and passes it to the plugin: a drag replaces the
 * selection, with Shift it adds to it, with Ctrl it toggles.
 */
public final class SelectionPhantomOverlay extends BasePhantomOverlay {

	private volatile @Nullable Point start;
	private volatile @Nullable Rectangle rectangle;

	public SelectionPhantomOverlay(ModuleInfo<?> info, BasePhantomEchogramModule echogram) {
		super(info, echogram);
	}

	@Override
	protected @Nullable OverlayDisplayData recomputeDisplayData() {
		return new OverlayDisplayData() {
			@Override
			public void draw(Graphics2D g) {
				// Read once into a local, since a mouse release can clear the field between the
				// check and the draw.
				Rectangle r = rectangle;
				if (r != null) {
					g.setColor(Color.BLACK);
					g.draw(r);
				}
			}
		};
	}

	@Override
	public boolean isActiveAt(Point p) {
		return true;
	}

	@Override
	public void onActivate() {
		setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	}

	@Override
	public void mousePressed(MouseEvent e) {
		start = e.getPoint();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		Point s = start;
		if (s != null) {
			// Grown from the start point to include the current one, so dragging up or left still
			// gives a positive width and height.
			Rectangle r = new Rectangle(s);
			r.add(e.getPoint());
			rectangle = r;
			repaint();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		Rectangle r = rectangle;
		start = null;
		rectangle = null;
		repaint();
		// A click, or a drag less than 2 pixels wide, selects nothing; a flat but wide drag still
		// selects.
		if (r == null || r.width < 2)
			return;
		EchogramPingSettings ps = getPingSettings();
		BasePhantomEchogramModule module = getPhantomEchogramModule();
		float top = module.topDepth.getFloatValue();
		float span = module.bottomDepth.getFloatValue() - top;
		int height = Math.max(1, getHeight());
		// Rows map linearly to depths: with top 0 m, bottom 100 m and height 500, rows 100 to 200
		// cover 20 to 40 m.
		EchogramRectangle area = new EchogramRectangle(PingMapping.ntDateToTimeValue(ps.xToNTDate(r.x)),
				PingMapping.ntDateToTimeValue(ps.xToNTDate(r.x + r.width)), PingMapping.TIME,
				FloatRange.of(top + span * r.y / height, top + span * (r.y + r.height) / height));
		// Shift wins over Ctrl when both are held.
		SelectionAction action = e.isShiftDown() ? SelectionAction.ADD
				: e.isControlDown() ? SelectionAction.TOGGLE : SelectionAction.REPLACE;
		module.doEchogramSelection(new EchogramSelection(action, area));
	}
}
