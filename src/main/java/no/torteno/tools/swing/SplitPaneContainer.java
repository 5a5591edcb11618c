/*
 * Keeps a split pane inside a panel, which is what callers add; hiding the right side swaps the
 * split pane for the bare left component, and showing it swaps back.
 */
package no.torteno.tools.swing;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * A split pane whose right (or lower) side can be hidden, leaving the left side alone in the container.
 */
public final class SplitPaneContainer {

	private final JPanel panel = new JPanel(new BorderLayout());
	private final JSplitPane splitPane;
	private final JComponent left;
	private final JComponent right;
	private boolean rightVisible = true;

	public SplitPaneContainer(int orientation, JComponent left, JComponent right) {
		this.left = left;
		this.right = right;
		this.splitPane = new JSplitPane(orientation, left, right);
		panel.add(splitPane);
	}

	public JComponent getComponent() {
		return panel;
	}

	public JSplitPane getSplitPane() {
		return splitPane;
	}

	public void setRightVisible(boolean visible) {
		if (visible == rightVisible) {
			return;
		}
		rightVisible = visible;
		panel.removeAll();
		if (visible) {
			// Adding left to the panel took it out of the split pane, since a Swing component has
			// one parent, so both sides are set again.
			splitPane.setLeftComponent(left);
			splitPane.setRightComponent(right);
			panel.add(splitPane);
		} else {
			panel.add(left);
		}
		panel.revalidate();
		panel.repaint();
	}
}
