package no.torteno.tools.jogl;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import no.torteno.tools.jogl.node.JoglPerspectiveModule;
import no.torteno.tools.math.linalg.Matrix3;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Mouse control of a 3D view: dragging with the left button turns the model about its centre (and lets it spin on
 * when released while moving), dragging with another button or with Shift pans, and the wheel moves it nearer or
 * farther.
 */
public final class Jogl3DInputListener extends MouseAdapter {

	/** The transform that the listener changes and the centre it turns about. */
	public interface ModelProvider {

		/** Returns the transform from model to eye coordinates. */
		TRS getTRS();

		void setTRS(TRS trs);

		/** Returns the centre of rotation in model coordinates. */
		Vec3 getCenter();

		boolean isInteractiveMode();

		/** Switches to faster, coarser drawing while the user moves the model, and back. */
		void setInteractiveMode(boolean interactive);

		void repaint();
	}

	private static final float DEGREES_PER_PIXEL = 0.5f;
	private static final long SPIN_DELAY_MS = 80;

	private final JoglPerspectiveModule module;
	private final ModelProvider provider;
	private final Timer rotationTimer;
	private @Nullable Point last;
	private long lastDragTime;
	private float spinAngle;
	private Vec3 spinAxis = new Vec3(0, 1, 0);

	public Jogl3DInputListener(JoglPerspectiveModule module, ModelProvider provider) {
		this.module = module;
		this.provider = provider;
		this.rotationTimer = new Timer(30, _ -> rotate(spinAxis, spinAngle));
	}

	/** Returns whether the model spins on after a drag. */
	public boolean isAnimating() {
		return rotationTimer.isRunning();
	}

	public void stopRotationTimer() {
		if (rotationTimer.isRunning()) {
			rotationTimer.stop();
			setInteractive(false);
		}
	}

	private void setInteractive(boolean interactive) {
		if (provider.isInteractiveMode() != interactive) {
			provider.setInteractiveMode(interactive);
		}
	}

	private Vec3 eyeCenter() {
		return provider.getTRS().transformPoint(provider.getCenter());
	}

	private void rotate(Vec3 axis, float degrees) {
		provider.setTRS(provider.getTRS().rotate(Matrix3.createRotation(degrees, axis), eyeCenter()));
		provider.repaint();
	}

	@Override
	public void mousePressed(MouseEvent e) {
		stopRotationTimer();
		last = e.getPoint();
		spinAngle = 0;
		setInteractive(true);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		Point previous = last;
		if (previous == null) {
			return;
		}
		int dx = e.getX() - previous.x;
		int dy = e.getY() - previous.y;
		last = e.getPoint();
		if (dx == 0 && dy == 0) {
			return;
		}
		if (SwingUtilities.isLeftMouseButton(e) && !e.isShiftDown()) {
			spinAxis = new Vec3(dy, dx, 0).unit();
			spinAngle = (float) Math.hypot(dx, dy) * DEGREES_PER_PIXEL;
			lastDragTime = e.getWhen();
			rotate(spinAxis, spinAngle);
		} else {
			float pixel = module.getPixelSize(Math.abs(eyeCenter().z()));
			provider.setTRS(provider.getTRS().translate(new Vec3(dx * pixel, -dy * pixel, 0)));
			provider.repaint();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		last = null;
		if (spinAngle != 0 && e.getWhen() - lastDragTime < SPIN_DELAY_MS) {
			rotationTimer.start();
		} else {
			setInteractive(false);
		}
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		float distance = Math.abs(eyeCenter().z());
		provider.setTRS(provider.getTRS().translate(new Vec3(0, 0, (float) (-e.getPreciseWheelRotation() * 0.1 * distance))));
		provider.repaint();
	}
}
