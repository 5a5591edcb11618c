/*
 * Registers one adapter for mouse, motion, wheel and key events on a root component and,
 * recursively, on every component inside it. Each container met also gets this object as container
 * listener. componentAdded and componentRemoved then attach or detach whole subtrees as children
 * come and go.
 */
package no.torteno.tools.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

/**
 * Gives a component and all components inside it, also those added later, the same mouse and key listener.
 */
public final class DeepInputListener implements ContainerListener {

	private final MouseAndKeyAdapter listener;

	public DeepInputListener(Component root, MouseAndKeyAdapter listener) {
		this.listener = listener;
		attach(root);
	}

	private void attach(Component c) {
		c.addMouseListener(listener);
		c.addMouseMotionListener(listener);
		c.addMouseWheelListener(listener);
		c.addKeyListener(listener);
		if (c instanceof Container container) {
			// Without this, components added later would get no listeners.
			container.addContainerListener(this);
			for (Component child : container.getComponents()) {
				attach(child);
			}
		}
	}

	private void detach(Component c) {
		c.removeMouseListener(listener);
		c.removeMouseMotionListener(listener);
		c.removeMouseWheelListener(listener);
		c.removeKeyListener(listener);
		if (c instanceof Container container) {
			// Stops tracking containers taken out of the tree.
			container.removeContainerListener(this);
			for (Component child : container.getComponents()) {
				detach(child);
			}
		}
	}

	@Override
	public void componentAdded(ContainerEvent e) {
		attach(e.getChild());
	}

	@Override
	public void componentRemoved(ContainerEvent e) {
		detach(e.getChild());
	}
}
