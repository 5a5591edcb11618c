package no.torteno.lsss.modules;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JPopupMenu;

import no.torteno.tools.listening.Listener;

import org.jspecify.annotations.Nullable;

/**
 * An overlay drawn on a view module: while enabled it recomputes its display data in its executor when its
 * sources change, and while the mouse is over what it drew it is the active one and receives the mouse.
 */
public abstract class BaseOverlay<H extends OverlayHostModule> extends BaseModule {

	private final H host;
	private volatile @Nullable OverlayDisplayData displayData;

	protected BaseOverlay(ModuleInfo<?> info, H host) {
		super(info);
		this.host = host;
	}

	public H getHost() {
		return host;
	}

	/** Computes what to draw, in pixels of the host's view; null draws nothing. */
	protected abstract @Nullable OverlayDisplayData recomputeDisplayData();

	/** A listener that recomputes the display data in the overlay's executor. */
	protected Listener createRecomputeListener() {
		return newCoalescingExecListener(this::recompute);
	}

	/** Recomputes the display data now and repaints. */
	protected void recompute() {
		displayData = recomputeDisplayData();
		repaint();
	}

	public @Nullable OverlayDisplayData getDisplayData() {
		return displayData;
	}

	@Override
	public synchronized void setEnabled(boolean enabled) {
		boolean was = isEnabled();
		super.setEnabled(enabled);
		if (enabled && !was)
			executeIfEnabled(this::recompute);
	}

	@Override
	protected void onDisable() {
		displayData = null;
		repaint();
	}

	public void repaint() {
		host.repaint();
	}

	protected void setCursor(Cursor cursor) {
		host.setCursor(cursor);
	}

	public int getWidth() {
		return host.getWidth();
	}

	public int getHeight() {
		return host.getHeight();
	}

	void draw(Graphics2D g) {
		OverlayDisplayData data = displayData;
		if (data != null)
			data.draw(g);
	}

	void drawText(Graphics2D g) {
		OverlayDisplayData data = displayData;
		if (data != null)
			data.drawText(g);
	}

	/** Whether the overlay may become the active one at all; one that may not still shows its tool tip. */
	public boolean readyToTakeFocus() {
		return true;
	}

	/** Whether the overlay takes the mouse at {@code p}: by default where its drawing is. */
	public boolean isActiveAt(Point p) {
		OverlayDisplayData data = displayData;
		return data != null && data.intersects(new Rectangle2D.Double(p.x - 2, p.y - 2, 5, 5));
	}

	/** Called when the overlay becomes the active one, typically to set the cursor. */
	public void onActivate() {
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
	}

	/** The menu shown on a right click while the overlay is active; null shows the host's menu. */
	public @Nullable JPopupMenu getPopupMenu(Point p) {
		return null;
	}

	public @Nullable String getToolTipText(Point p) {
		return null;
	}
}
