/*
 * Shows a menu from the factory at the mouse point whenever a press or release is the platform's
 * popup trigger; the factory gets the event, so the menu can depend on where the click fell.
 */
package no.torteno.tools.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Function;

import javax.swing.JPopupMenu;

import org.jspecify.annotations.Nullable;

/**
 * Shows a context menu, made for the mouse event, where the platform's popup trigger happens.
 */
public final class PopupMenuMouseListener extends MouseAdapter {

	private final Function<MouseEvent, @Nullable JPopupMenu> menuFactory;

	public PopupMenuMouseListener(Function<MouseEvent, @Nullable JPopupMenu> menuFactory) {
		this.menuFactory = menuFactory;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		showIfTrigger(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		showIfTrigger(e);
	}

	private void showIfTrigger(MouseEvent e) {
		if (e.isPopupTrigger()) {
			JPopupMenu menu = menuFactory.apply(e);
			// A null menu from the factory means nothing is shown for this click.
			if (menu != null) {
				menu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}
}
