package no.torteno.lsss.util;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import no.torteno.lsss.LSSS;
import no.torteno.tools.listening.Listener;

import org.jspecify.annotations.Nullable;

/**
 * The tool tip of a view that tells about the point under the mouse: the text is built off the event thread
 * when the mouse moves, and again when what the view shows changes.
 */
public final class LsssToolTip implements Listener {

	private final LSSS lsss;
	private final JComponent component;
	private final Function<Point, @Nullable String> text;
	private volatile @Nullable Point mouse;

	public LsssToolTip(LSSS lsss, JComponent component, Function<Point, @Nullable String> text) {
		this.lsss = lsss;
		this.component = component;
		this.text = text;
		MouseAdapter adapter = new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				mouse = e.getPoint();
				update();
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				mouseMoved(e);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				mouse = null;
				update();
			}
		};
		component.addMouseListener(adapter);
		component.addMouseMotionListener(adapter);
	}

	/** Builds the text for where the mouse is now. */
	public void update() {
		Point p = mouse;
		if (p == null) {
			SwingUtilities.invokeLater(() -> component.setToolTipText(null));
			return;
		}
		lsss.getInterpretationSettings().getObservingExecutor().execute(() -> {
			String t = text.apply(p);
			SwingUtilities.invokeLater(() -> component.setToolTipText(t));
		});
	}

	@Override
	public void listen() {
		update();
	}
}
