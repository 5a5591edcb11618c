package no.torteno.lsss.viewer;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * The key strokes that all views of LSSS use for the same commands.
 */
public final class Shortcuts {

	private static final int MENU_MASK = GraphicsEnvironment.isHeadless() ? InputEvent.CTRL_DOWN_MASK
			: Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();

	public static final KeyStroke UNDO = KeyStroke.getKeyStroke(KeyEvent.VK_Z, MENU_MASK);
	public static final KeyStroke REDO = KeyStroke.getKeyStroke(KeyEvent.VK_Y, MENU_MASK);

	private Shortcuts() {
	}
}
