package no.torteno.tools.swing;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.ToolTipManager;

/**
 * Settings of the shared tool tip manager: shown at once and kept, or as Swing has them by default.
 */
public enum ToolTipManagerState {

	ALWAYS_ON(0, Integer.MAX_VALUE), DEFAULT(750, 4000);

	private final int initialDelay;
	private final int dismissDelay;

	ToolTipManagerState(int initialDelay, int dismissDelay) {
		this.initialDelay = initialDelay;
		this.dismissDelay = dismissDelay;
	}

	public void apply() {
		ToolTipManager manager = ToolTipManager.sharedInstance();
		manager.setInitialDelay(initialDelay);
		manager.setDismissDelay(dismissDelay);
	}

	/** Shows the component's current tool tip again, as if the mouse had moved to the point. */
	public static void updateToolTip(JComponent component, Point point) {
		ToolTipManager.sharedInstance().mouseMoved(new MouseEvent(component, MouseEvent.MOUSE_MOVED,
				System.currentTimeMillis(), 0, point.x, point.y, 0, false));
	}
}
