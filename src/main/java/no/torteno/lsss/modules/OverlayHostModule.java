package no.torteno.lsss.modules;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.swing.ViewHolder;

import org.jspecify.annotations.Nullable;

/**
 * A view module that draws the overlays registered on it over its own background, and passes the mouse to
 * the overlay under it.
 */
public abstract class OverlayHostModule extends BaseViewModule {

	private final ChangeManager areaChanges = new ChangeManager();
	private volatile int width;
	private volatile int height;

	protected OverlayHostModule(ModuleInfo<?> info) {
		super(info);
	}

	/** Draws what lies below the overlays. */
	protected abstract void paintBackground(Graphics2D g, int width, int height);

	/**
	 * The transform from the module's data coordinates to pixels as it is now; display data computed under an
	 * earlier transform is drawn through the change.
	 */
	public abstract AffineTransform getTransform();

	/** Tells when the area shown (its size or its extent) changes; overlays recompute then. */
	public ChangeManager getAreaChanges() {
		return areaChanges;
	}

	/** The enabled overlays of this module, in drawing order. */
	public List<BaseOverlay<?>> getOverlays() {
		return getModuleManager().getOverlays(this).stream().filter(BaseOverlay::isEnabled).toList();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	void setSize(int width, int height) {
		if (width != this.width || height != this.height) {
			this.width = width;
			this.height = height;
			areaChanges.notifyListeners();
		}
	}

	public void repaint() {
		viewHolder().ifView(view -> view.getComponent().repaint());
	}

	public void setCursor(Cursor cursor) {
		viewHolder().ifView(view -> view.getComponent().setCursor(cursor));
	}

	@SuppressWarnings("unchecked")
	private ViewHolder<? extends HostView> viewHolder() {
		return (ViewHolder<? extends HostView>) getViewHolder();
	}

	/**
	 * The view of an overlay host: a canvas with the background and the overlays.
	 */
	public static class HostView extends BaseView {

		private final OverlayHostModule host;
		private final JPanel canvas = new JPanel() {
			@Override
			protected void paintComponent(Graphics graphics) {
				super.paintComponent(graphics);
				paintCanvas((Graphics2D) graphics);
			}
		};
		private @Nullable BaseOverlay<?> active;

		public HostView(OverlayHostModule host) {
			super(host);
			this.host = host;
			MouseAdapter mouse = new MouseAdapter() {
				@Override
				public void mouseMoved(MouseEvent e) {
					activate(e.getPoint());
					if (active != null)
						active.mouseMoved(e);
				}

				@Override
				public void mouseClicked(MouseEvent e) {
					if (active != null && !e.isPopupTrigger())
						active.mouseClicked(e);
				}

				@Override
				public void mousePressed(MouseEvent e) {
					if (e.isPopupTrigger())
						showPopup(e.getPoint());
					else if (active != null)
						active.mousePressed(e);
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					if (e.isPopupTrigger())
						showPopup(e.getPoint());
					else if (active != null)
						active.mouseReleased(e);
				}

				@Override
				public void mouseDragged(MouseEvent e) {
					if (active != null)
						active.mouseDragged(e);
				}
			};
			canvas.addMouseListener(mouse);
			canvas.addMouseMotionListener(mouse);
			canvas.setToolTipText("");
			canvas.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					host.setSize(canvas.getWidth(), canvas.getHeight());
				}
			});
		}

		/** The canvas that the background and the overlays are drawn on. */
		@Override
		public JComponent getComponent() {
			return canvas;
		}

		private void paintCanvas(Graphics2D g) {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			host.paintBackground(g, canvas.getWidth(), canvas.getHeight());
			List<BaseOverlay<?>> overlays = host.getOverlays();
			for (BaseOverlay<?> overlay : overlays) {
				Graphics2D g2 = (Graphics2D) g.create();
				overlay.draw(g2);
				g2.dispose();
			}
			for (BaseOverlay<?> overlay : overlays)
				overlay.drawText(g);
		}

		private void activate(Point p) {
			List<BaseOverlay<?>> overlays = host.getOverlays();
			BaseOverlay<?> found = null;
			for (int i = overlays.size() - 1; i >= 0 && found == null; i--) {
				if (overlays.get(i).readyToTakeFocus() && overlays.get(i).isActiveAt(p))
					found = overlays.get(i);
			}
			if (found != active) {
				active = found;
				canvas.setCursor(Cursor.getDefaultCursor());
				if (found != null)
					found.onActivate();
			}
			String tip = found == null ? null : found.getToolTipText(p);
			for (int i = overlays.size() - 1; i >= 0 && tip == null; i--)
				tip = overlays.get(i).getToolTipText(p);
			canvas.setToolTipText(tip);
		}

		private void showPopup(Point p) {
			JPopupMenu menu = active == null ? null : active.getPopupMenu(p);
			if (menu == null)
				menu = getDefaultPopupMenu(p);
			menu.show(canvas, p.x, p.y);
		}

		/** The menu shown on a right click where no overlay has one. */
		protected JPopupMenu getDefaultPopupMenu(Point p) {
			JPopupMenu menu = new JPopupMenu();
			menu.add(host.createConfigureMenuItem());
			addDisableOverlaysItems(p, menu);
			return menu;
		}

		/** Adds a menu that switches each overlay of the host on or off. */
		protected void addDisableOverlaysItems(Point p, JPopupMenu menu) {
			JMenu overlays = new JMenu("Overlays");
			for (BaseOverlay<?> overlay : host.getModuleManager().getOverlays(host)) {
				JCheckBoxMenuItem item = new JCheckBoxMenuItem(overlay.getDisplayName(), overlay.isEnabled());
				item.setToolTipText(overlay.getDescription());
				item.addActionListener(e -> {
					overlay.setEnabled(item.isSelected());
					host.repaint();
				});
				overlays.add(item);
			}
			menu.add(overlays);
		}
	}
}
