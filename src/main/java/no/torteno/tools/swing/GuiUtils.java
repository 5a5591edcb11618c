package no.torteno.tools.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.text.DefaultCaret;

import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.listening.ListenableProperty;
import no.torteno.tools.parameter.BaseValueParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

/**
 * Swing helpers: shapes, dialogs, components tied to parameters, and running code on the event thread.
 */
public final class GuiUtils {

	public static final BasicStroke STROKE_1 = new BasicStroke(1);
	public static final BasicStroke STROKE_2 = new BasicStroke(2);
	public static final BasicStroke STROKE_3 = new BasicStroke(3);
	public static final Border DEFAULT_MARGIN = BorderFactory.createEmptyBorder(10, 10, 10, 10);

	private static final Logger LOG = Logger.getLogger(GuiUtils.class.getName());

	private GuiUtils() {
	}

	/* Shapes */

	public static void moveTo(Path2D path, Point2D p) {
		path.moveTo(p.getX(), p.getY());
	}

	public static void lineTo(Path2D path, Point2D p) {
		path.lineTo(p.getX(), p.getY());
	}

	/** Appends a closed rectangle between the given edges. */
	public static void appendRectangle(Path2D path, double left, double top, double right, double bottom) {
		path.moveTo(left, top);
		path.lineTo(right, top);
		path.lineTo(right, bottom);
		path.lineTo(left, bottom);
		path.closePath();
	}

	/** Appends a closed square of half side {@code radius} around a centre. */
	public static void appendRectangleFromCenterAndRadius(Path2D path, double x, double y, double radius) {
		appendRectangle(path, x - radius, y - radius, x + radius, y + radius);
	}

	public static void appendRectangleFromCenterAndRadius(Path2D path, Point2D center, double radius) {
		appendRectangleFromCenterAndRadius(path, center.getX(), center.getY(), radius);
	}

	/** Appends a closed polygon through geographical points, longitude as x and latitude as y. */
	public static void appendPolygon(Path2D path, List<GeoPoint> corners) {
		for (int i = 0; i < corners.size(); i++) {
			GeoPoint p = corners.get(i);
			if (i == 0) {
				path.moveTo(p.getX(), p.getY());
			} else {
				path.lineTo(p.getX(), p.getY());
			}
		}
		if (!corners.isEmpty()) {
			path.closePath();
		}
	}

	public static void setCircle(Ellipse2D circle, Point2D center, double radius) {
		circle.setFrame(center.getX() - radius, center.getY() - radius, 2 * radius, 2 * radius);
	}

	/** Returns whether any line of the path crosses or lies in the rectangle. */
	public static boolean intersects(Path2D path, Rectangle2D rectangle) {
		double[] c = new double[6];
		double startX = 0, startY = 0, x = 0, y = 0;
		for (PathIterator it = path.getPathIterator(null, 0.5); !it.isDone(); it.next()) {
			switch (it.currentSegment(c)) {
				case PathIterator.SEG_MOVETO -> {
					startX = x = c[0];
					startY = y = c[1];
					if (rectangle.contains(x, y)) {
						return true;
					}
				}
				case PathIterator.SEG_LINETO -> {
					if (rectangle.intersectsLine(new Line2D.Double(x, y, c[0], c[1]))) {
						return true;
					}
					x = c[0];
					y = c[1];
				}
				case PathIterator.SEG_CLOSE -> {
					if (rectangle.intersectsLine(new Line2D.Double(x, y, startX, startY))) {
						return true;
					}
					x = startX;
					y = startY;
				}
				default -> {
				}
			}
		}
		return false;
	}

	public static void draw(Graphics2D g, List<GuiText> texts) {
		texts.forEach(t -> t.draw(g));
	}

	/** Fills an area with the background colour and diagonal lines over it. */
	public static void renderSlopingLines(Graphics2D g, int width, int height, Color background, Color lines) {
		g.setColor(background);
		g.fillRect(0, 0, width, height);
		g.setColor(lines);
		for (int x = -height; x < width; x += 6) {
			g.drawLine(x, height, x + height, 0);
		}
	}

	/* Components */

	/** Adds the components to the container and returns it. */
	public static <T extends Container> T add(T container, Component... components) {
		for (Component c : components) {
			container.add(c);
		}
		return container;
	}

	/** Replaces the panel's content with one component. */
	public static void replaceContent(JPanel panel, JComponent content) {
		panel.removeAll();
		panel.add(content);
		panel.revalidate();
		panel.repaint();
	}

	public static ButtonGroup createButtonGroup(AbstractButton... buttons) {
		ButtonGroup group = new ButtonGroup();
		for (AbstractButton b : buttons) {
			group.add(b);
		}
		return group;
	}

	/** Fills the menu anew by {@code fill} each time it is opened. */
	public static void autoCreateContentMenu(JMenu menu, Runnable fill) {
		menu.addMenuListener(new MenuListener() {
			@Override
			public void menuSelected(MenuEvent e) {
				menu.removeAll();
				fill.run();
			}

			@Override
			public void menuDeselected(MenuEvent e) {
			}

			@Override
			public void menuCanceled(MenuEvent e) {
			}
		});
	}

	/** Keeps the text area from scrolling to its caret when its text changes. */
	public static void neverUpdateCaret(JTextArea area) {
		if (area.getCaret() instanceof DefaultCaret caret) {
			caret.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
		}
	}

	/** Lets a key stroke anywhere in the button's window press the button. */
	public static void setAccelerator(AbstractButton button, KeyStroke key) {
		String name = "accelerator:" + key;
		button.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key, name);
		button.getActionMap().put(name, toAction(button::doClick));
	}

	public static Action toAction(Runnable runnable) {
		return new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				runnable.run();
			}
		};
	}

	/** Keeps Tab and Shift-Tab for the component instead of moving the focus. */
	public static void disableFocusTraversalKeys(Component component) {
		component.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.emptySet());
		component.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.emptySet());
	}

	/** A text pane that shows HTML like a label: not editable, transparent, in the label font. */
	public static JTextPane labelLikeHtmlTextPane(String html) {
		JTextPane pane = readonlyHtmlTextPane(html);
		pane.setOpaque(false);
		pane.setBorder(null);
		pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		pane.setFont(UIManager.getFont("Label.font"));
		return pane;
	}

	public static JTextPane readonlyHtmlTextPane(String html) {
		JTextPane pane = new JTextPane();
		pane.setContentType("text/html");
		pane.setText(html);
		pane.setEditable(false);
		pane.setCaretPosition(0);
		return pane;
	}

	/** Ties a button's selection and a boolean parameter together both ways. */
	public static void connect(AbstractButton button, BooleanParameter parameter) {
		button.setSelected(parameter.getBooleanValue());
		button.addItemListener(_ -> parameter.setBooleanValue(button.isSelected()));
		parameter.subscribe(v -> SwingUtilities.invokeLater(() -> button.setSelected(v)));
	}

	/** Ties a button's selection and a boolean property together both ways. */
	public static void connect(AbstractButton button, ListenableProperty<Boolean> property) {
		button.setSelected(property.getValue());
		button.addItemListener(_ -> property.setValue(button.isSelected()));
		property.subscribe(v -> SwingUtilities.invokeLater(() -> button.setSelected(v)));
	}

	/** Keeps two parameters at the same value: the second takes the first's now, then each follows the other. */
	public static <T> void connect(BaseValueParameter<T> first, BaseValueParameter<T> second) {
		second.setValue(first.getValue());
		first.subscribe(v -> {
			if (!v.equals(second.getValue())) {
				second.setValue(v);
			}
		});
		second.subscribe(v -> {
			if (!v.equals(first.getValue())) {
				first.setValue(v);
			}
		});
	}

	/** Keeps a property and a parameter at the same value: the parameter takes the property's now. */
	public static <T> void connect(ListenableProperty<T> property, BaseValueParameter<T> parameter) {
		parameter.setValue(property.getValue());
		property.subscribe(v -> {
			if (!v.equals(parameter.getValue())) {
				parameter.setValue(v);
			}
		});
		parameter.subscribe(property::setValue);
	}

	/** Keeps the property at the mouse position over the component, empty while the mouse is outside. */
	public static void connectToMousePosition(ListenableProperty<Optional<Point>> position, Component component) {
		MouseAdapter adapter = new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				position.setValue(Optional.of(e.getPoint()));
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				position.setValue(Optional.of(e.getPoint()));
			}

			@Override
			public void mouseExited(MouseEvent e) {
				position.setValue(Optional.empty());
			}
		};
		component.addMouseListener(adapter);
		component.addMouseMotionListener(adapter);
	}

	/* Windows and dialogs */

	public static @Nullable Window windowForComponent(@Nullable Component component) {
		if (component == null) {
			return null;
		}
		return component instanceof Window w ? w : SwingUtilities.getWindowAncestor(component);
	}

	/** Makes the window larger by the given number of pixels. */
	public static void expandSizeWith(Window window, int width, int height) {
		Dimension size = window.getSize();
		window.setSize(size.width + width, size.height + height);
	}

	/** Shrinks the window to fit the usable area of its screen. */
	public static void clampToScreen(Window window) {
		GraphicsConfiguration gc = window.getGraphicsConfiguration();
		Rectangle screen = gc != null ? gc.getBounds()
				: GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		window.setSize(Math.min(window.getWidth(), screen.width), Math.min(window.getHeight(), screen.height));
	}

	/**
	 * Shows a dialog with a button for each option.
	 *
	 * @return the index of the chosen option, or -1 if the dialog was closed
	 */
	public static int showOptionDialog(@Nullable Component parent, String title, String message, String... options) {
		return JOptionPane.showOptionDialog(parent, message, title, JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options.length > 0 ? options[0] : null);
	}

	/** Logs the error and shows its message. */
	public static void showErrorDialog(@Nullable Component parent, String message, Throwable error) {
		LOG.log(Level.WARNING, message, error);
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		String detail = error.getMessage() != null ? error.getMessage() : error.getClass().getSimpleName();
		invokeNowOrWait(() -> JOptionPane.showMessageDialog(parent, message + ":\n" + detail, "Error",
				JOptionPane.ERROR_MESSAGE));
	}

	/** Opens the address in the desktop's browser, or says why it could not. */
	public static void desktopBrowse(URI uri, @Nullable Component parent) {
		try {
			Desktop.getDesktop().browse(uri);
		} catch (IOException | UnsupportedOperationException ex) {
			showErrorDialog(parent, "Could not open " + uri, ex);
		}
	}

	/** Opens the file or folder with the desktop's application for it, or says why it could not. */
	public static void desktopOpen(Path path, @Nullable Component parent) {
		try {
			Desktop.getDesktop().open(path.toFile());
		} catch (IOException | UnsupportedOperationException | IllegalArgumentException ex) {
			showErrorDialog(parent, "Could not open " + path, ex);
		}
	}

	/* The event thread */

	/** Runs the task on the event thread and waits for it. */
	public static void invokeNowOrWait(Runnable task) {
		getNowOrWait(() -> {
			task.run();
			return null;
		});
	}

	/** Runs the task on the event thread and waits for it, unless the handle is cancelled first. */
	public static void invokeNowOrWait(AsyncHandle handle, Runnable task) {
		if (!handle.isCancelled()) {
			invokeNowOrWait(task);
		}
	}

	/** Computes a value on the event thread and waits for it. */
	public static <T> T getNowOrWait(Supplier<T> supplier) {
		if (SwingUtilities.isEventDispatchThread()) {
			return supplier.get();
		}
		AtomicReference<T> result = new AtomicReference<>();
		try {
			SwingUtilities.invokeAndWait(() -> result.set(supplier.get()));
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException ex) {
			if (ex.getCause() instanceof RuntimeException re) {
				throw re;
			}
			throw new IllegalStateException(ex.getCause());
		}
		return result.get();
	}

	/** Runs the task after the events queued now and those they queue. */
	public static void invokeLaterLater(Runnable task) {
		SwingUtilities.invokeLater(() -> SwingUtilities.invokeLater(task));
	}
}
