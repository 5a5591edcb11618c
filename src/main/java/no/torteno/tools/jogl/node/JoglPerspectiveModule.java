package no.torteno.tools.jogl.node;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLContext;

import org.jspecify.annotations.Nullable;

/**
 * A module with a perspective projection: the eye at the origin looks along -z with a fixed vertical field of view.
 */
public final class JoglPerspectiveModule extends JoglModule {

	private static final float FIELD_OF_VIEW_DEGREES = 45;

	private volatile float near = 1;
	private volatile float far = 1000;

	public JoglPerspectiveModule(@Nullable GLContext context) {
		super(context, true);
	}

	/** Sets the distances of the near and far clipping planes. */
	public void setNearFar(float near, float far) {
		this.near = near;
		this.far = far;
		repaint();
	}

	public float getNear() {
		return near;
	}

	/** Returns the vertical field of view in degrees. */
	public float getFovy() {
		return FIELD_OF_VIEW_DEGREES;
	}

	/** Returns the size in eye units that a pixel covers at the given distance from the eye. */
	public float getPixelSize(float distance) {
		return (float) (2 * distance * Math.tan(Math.toRadians(FIELD_OF_VIEW_DEGREES) / 2) / getHeight());
	}

	@Override
	protected void loadProjection(GL2 gl) {
		double top = near * Math.tan(Math.toRadians(FIELD_OF_VIEW_DEGREES) / 2);
		double right = top * getWidth() / getHeight();
		gl.glFrustum(-right, right, -top, top, near, far);
	}
}
