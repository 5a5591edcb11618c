package no.torteno.tools.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Scrollable;

/**
 * A panel that takes the width of the scroll pane it is in and scrolls only vertically.
 */
public final class VerticalScrollablePanel extends JPanel implements Scrollable {

	private VerticalScrollablePanel(JComponent content) {
		super(new BorderLayout());
		add(content);
	}

	/** Wraps the component so that a scroll pane around it scrolls only vertically. */
	public static JComponent wrap(JComponent content) {
		return new VerticalScrollablePanel(content);
	}

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 16;
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		return Math.max(16, visibleRect.height - 16);
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		return true;
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		return false;
	}
}
