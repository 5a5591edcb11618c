package no.torteno.tools.jogl.node;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLContext;

import java.awt.Point;
import java.awt.geom.Point2D;

import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.math.linalg.Ray;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.range.FloatRange;

import org.jspecify.annotations.Nullable;

/**
 * A module with a parallel projection of the clipping area, widened in one direction to keep the aspect ratio.
 */
public class JoglOrthographicModule extends JoglModule {

	/** The visible area in eye coordinates. */
	public record Clipping(FloatRange x, FloatRange y) {
	}

	private final FloatRange zRange;
	private volatile Clipping clipping = new Clipping(FloatRange.of(-1f, 1f), FloatRange.of(-1f, 1f));
	private final ChangeManager clippingChanges = new ChangeManager();

	/**
	 * @param context the context to share resources with, or null
	 * @param zRange  the near and far clipping distances
	 */
	public JoglOrthographicModule(@Nullable GLContext context, FloatRange zRange) {
		this(context, zRange, true);
	}

	JoglOrthographicModule(@Nullable GLContext context, FloatRange zRange, boolean depthTest) {
		super(context, depthTest);
		this.zRange = zRange;
	}

	/** Sets the area to show; the one shown is wider in x or y to fit the component. */
	public void setClippingPlanes(FloatRange x, FloatRange y) {
		clipping = new Clipping(x, y);
		clippingChanges.notifyListeners();
		repaint();
	}

	/** Tells when the area to show changes. */
	public ChangeManager getClippingChanges() {
		return clippingChanges;
	}

	/** Returns the area shown, fitted to the component's aspect ratio. */
	public Clipping getClippingPlanes() {
		Clipping c = clipping;
		float w = getWidth();
		float h = getHeight();
		float sx = Math.max(c.x().getSize(), Float.MIN_NORMAL);
		float sy = Math.max(c.y().getSize(), Float.MIN_NORMAL);
		if (sx / sy < w / h) {
			sx = sy * w / h;
		} else {
			sy = sx * h / w;
		}
		float cx = (c.x().min() + c.x().max()) / 2;
		float cy = (c.y().min() + c.y().max()) / 2;
		return new Clipping(FloatRange.of(cx - sx / 2, cx + sx / 2), FloatRange.of(cy - sy / 2, cy + sy / 2));
	}

	public float getModelWidth() {
		return getClippingPlanes().x().getSize();
	}

	public float getWorldCoordinatesPerPixel() {
		return getClippingPlanes().x().getSize() / getWidth();
	}

	public Point2D pixPosToWorldPos(Point2D pixPos) {
		Clipping c = getClippingPlanes();
		return new Point2D.Double(
				c.x().min() + pixPos.getX() / getWidth() * c.x().getSize(),
				c.y().max() - pixPos.getY() / getHeight() * c.y().getSize());
	}

	public Point2D worldPosToPixPos(Point2D worldPos) {
		Clipping c = getClippingPlanes();
		return new Point2D.Double(
				(worldPos.getX() - c.x().min()) / c.x().getSize() * getWidth(),
				(c.y().max() - worldPos.getY()) / c.y().getSize() * getHeight());
	}

	/** Returns the viewing ray through a pixel, starting on the near plane and pointing into the scene. */
	public Ray pixPosToViewRay(Point pixPos) {
		Point2D p = pixPosToWorldPos(pixPos);
		return new Ray(new Vec3((float) p.getX(), (float) p.getY(), -zRange.min()), new Vec3(0, 0, -1));
	}

	@Override
	protected void loadProjection(GL2 gl) {
		Clipping c = getClippingPlanes();
		gl.glOrtho(c.x().min(), c.x().max(), c.y().min(), c.y().max(), zRange.min(), zRange.max());
	}
}
