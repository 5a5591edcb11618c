package no.torteno.tools.swing;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;

/**
 * An adapter for mouse, mouse motion, wheel and key events whose subclasses override the events they need.
 */
public abstract class MouseAndKeyAdapter extends MouseAdapter implements KeyListener {

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}
}
