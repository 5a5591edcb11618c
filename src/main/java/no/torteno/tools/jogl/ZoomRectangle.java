package no.torteno.tools.jogl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.fixedfunc.GLMatrixFunc;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.jogl.node.JoglOrthographicModule;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.range.FloatRange;

import org.jspecify.annotations.Nullable;

/**
 * A node that draws the rectangle being dragged over a view; a {@link ZoomInputListener} zooms the view to it.
 */
public final class ZoomRectangle extends JoglDisplayNode {

	/** A rectangle being dragged, in pixel positions. */
	public record Drag(Point startPixPos, Point endPixPos) {
	}

	private final @Nullable Supplier<? extends Component> component;
	private final @Nullable Function<Point, Vec3> pixelToModel;
	private final ChangeManager dragChanges = new ChangeManager();
	private volatile @Nullable Drag drag;

	/** Creates a rectangle drawn in the pixels of the given component. */
	public ZoomRectangle(Supplier<? extends Component> component) {
		this.component = component;
		this.pixelToModel = null;
	}

	/** Creates a rectangle drawn in this node's model coordinates, mapped from pixels by the given function. */
	public ZoomRectangle(Function<Point, Vec3> pixelToModel) {
		this.component = null;
		this.pixelToModel = pixelToModel;
	}

	public @Nullable Drag getDrag() {
		return drag;
	}

	/** Returns the manager that notifies listeners when the dragged rectangle changes. */
	public ChangeManager getDragChangeManager() {
		return dragChanges;
	}

	void setDrag(@Nullable Drag drag) {
		this.drag = drag;
		dragChanges.notifyListeners();
		if (component != null) {
			component.get().repaint();
		}
		repaint();
	}

	@Override
	protected void draw(GL2 gl) {
		Drag d = drag;
		if (d == null) {
			return;
		}
		Point a = d.startPixPos();
		Point b = d.endPixPos();
		Point[] corners = {a, new Point(b.x, a.y), b, new Point(a.x, b.y)};
		gl.glPushAttrib(GL2.GL_ENABLE_BIT | GL2.GL_LINE_BIT | GL2.GL_CURRENT_BIT);
		gl.glDisable(GL.GL_DEPTH_TEST);
		gl.glColor3f(1f, 1f, 0f);
		gl.glLineWidth(1.5f);
		Function<Point, Vec3> toModel = pixelToModel;
		if (toModel == null) {
			// Draw in pixels: y grows downwards as in Swing.
			int[] viewport = new int[4];
			gl.glGetIntegerv(GL.GL_VIEWPORT, viewport, 0);
			Component c = component != null ? component.get() : null;
			double sx = c != null && c.getWidth() > 0 ? (double) viewport[2] / c.getWidth() : 1;
			double sy = c != null && c.getHeight() > 0 ? (double) viewport[3] / c.getHeight() : 1;
			gl.glMatrixMode(GLMatrixFunc.GL_PROJECTION);
			gl.glPushMatrix();
			gl.glLoadIdentity();
			gl.glOrtho(0, viewport[2] / sx, viewport[3] / sy, 0, -1, 1);
			gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
			gl.glPushMatrix();
			gl.glLoadIdentity();
			gl.glBegin(GL.GL_LINE_LOOP);
			for (Point p : corners) {
				gl.glVertex2d(p.x, p.y);
			}
			gl.glEnd();
			gl.glPopMatrix();
			gl.glMatrixMode(GLMatrixFunc.GL_PROJECTION);
			gl.glPopMatrix();
			gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
		} else {
			gl.glBegin(GL.GL_LINE_LOOP);
			for (Point p : corners) {
				Vec3 v = toModel.apply(p);
				gl.glVertex3f(v.x(), v.y(), v.z());
			}
			gl.glEnd();
		}
		gl.glPopAttrib();
	}

	/**
	 * Mouse input of an orthographic view: dragging with the left button spans the rectangle, releasing it zooms
	 * the view to the rectangle, and Escape cancels the drag.
	 */
	public static final class ZoomInputListener extends MouseAdapter {

		private static final int MIN_SIZE = 4;

		private final ZoomRectangle rectangle;
		private final JoglOrthographicModule module;
		private @Nullable Point start;

		public ZoomInputListener(ZoomRectangle rectangle, JoglOrthographicModule module) {
			this.rectangle = rectangle;
			this.module = module;
		}

		@Override
		public void mousePressed(MouseEvent e) {
			start = SwingUtilities.isLeftMouseButton(e) ? e.getPoint() : null;
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			Point s = start;
			if (s != null) {
				rectangle.setDrag(new Drag(s, e.getPoint()));
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			Drag d = rectangle.getDrag();
			start = null;
			if (d == null) {
				return;
			}
			rectangle.setDrag(null);
			Point a = d.startPixPos();
			Point b = d.endPixPos();
			if (Math.abs(a.x - b.x) < MIN_SIZE || Math.abs(a.y - b.y) < MIN_SIZE) {
				return;
			}
			Point2D wa = module.pixPosToWorldPos(a);
			Point2D wb = module.pixPosToWorldPos(b);
			module.setClippingPlanes(
					FloatRange.of((float) Math.min(wa.getX(), wb.getX()), (float) Math.max(wa.getX(), wb.getX())),
					FloatRange.of((float) Math.min(wa.getY(), wb.getY()), (float) Math.max(wa.getY(), wb.getY())));
		}

		/**
		 * Handles Escape during a drag.
		 *
		 * @return whether the key was used
		 */
		public boolean keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE && rectangle.getDrag() != null) {
				start = null;
				rectangle.setDrag(null);
				return true;
			}
			return false;
		}
	}
}
