package no.torteno.tools.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Makes a component take the keyboard focus when it is clicked, so that it gets key events.
 */
public final class FocusableComponentMouseListener extends MouseAdapter {

	private final JComponent component;

	public FocusableComponentMouseListener(JComponent component) {
		this.component = component;
		component.setFocusable(true);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		component.requestFocusInWindow();
	}
}
