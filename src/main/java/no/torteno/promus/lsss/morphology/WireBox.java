/*
 * Draws an oriented box as 12 line segments in a fixed color. The constructor turns the x and y
 * axes by the angle about z. draw computes the eight corners from the center and half the size,
 * then draws the face at -x as one loop, the face at +x as a second loop, and four lines joining
 * the matching corners.
 */
package no.torteno.promus.lsss.morphology;

import com.jogamp.opengl.GL2;

import java.awt.Color;
import java.nio.FloatBuffer;

import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.math.linalg.Vec3;

final class WireBox extends JoglDisplayNode {
	private final Vec3 axisX;
	private final Vec3 axisY;
	/**
	 * axisZ never changes, so the box turns only about the vertical axis.
	 */
	private final Vec3 axisZ = new Vec3(0f, 0f, 1f);
	private final Vec3 center;
	private final Vec3 size;
	private final Color color;

	WireBox(
			double angle,
			Vec3 center,
			Vec3 size,
			Color color) {
		float cosA = (float)Math.cos(angle);
		float sinA = (float)Math.sin(angle);
		this.axisX = new Vec3(cosA, sinA, 0f);
		this.axisY = new Vec3(-sinA, cosA, 0f);
		this.center = center;
		this.size = size;
		this.color = color;
	}

	@Override
	protected void draw(GL2 gl) {
		// Corner i and corner i+4 differ only in the sign of x, which the joining lines rely on.
		// Within each half the corners go around the face in order, so a line loop traces its
		// outline.
		var corners = new Vec3[] {
				center.minus(axisX.times( 0.5f * size.x())).minus(axisY.times( 0.5f * size.y())).minus(axisZ.times(0.5f * size.z())),
				center.minus(axisX.times( 0.5f * size.x())).minus(axisY.times( 0.5f * size.y())).plus( axisZ.times(0.5f * size.z())),
				center.minus(axisX.times( 0.5f * size.x())).plus( axisY.times( 0.5f * size.y())).plus( axisZ.times(0.5f * size.z())),
				center.minus(axisX.times( 0.5f * size.x())).plus( axisY.times( 0.5f * size.y())).minus(axisZ.times(0.5f * size.z())),
				center.plus( axisX.times( 0.5f * size.x())).minus(axisY.times( 0.5f * size.y())).minus(axisZ.times(0.5f * size.z())),
				center.plus( axisX.times( 0.5f * size.x())).minus(axisY.times( 0.5f * size.y())).plus( axisZ.times(0.5f * size.z())),
				center.plus( axisX.times( 0.5f * size.x())).plus( axisY.times( 0.5f * size.y())).plus( axisZ.times(0.5f * size.z())),
				center.plus( axisX.times( 0.5f * size.x())).plus( axisY.times( 0.5f * size.y())).minus(axisZ.times(0.5f * size.z()))
		};
		// getComponents(null) returns the color components including alpha, and glColor3fv reads
		// only the first three.
		gl.glColor3fv(FloatBuffer.wrap(color.getComponents(null)));
		gl.glLineWidth(3);
		// Draw the edges
		gl.glBegin(GL2.GL_LINE_LOOP);
		for(int i = 0; i < 4; i++) {
			Vec3 corner = corners[i];
			gl.glVertex3f(corner.x(), corner.y(), corner.z());
		}
		gl.glEnd();
		gl.glBegin(GL2.GL_LINE_LOOP);
		for(int i = 4; i < 8; i++) {
			Vec3 corner = corners[i];
			gl.glVertex3f(corner.x(), corner.y(), corner.z());
		}
		gl.glEnd();
		gl.glBegin(GL2.GL_LINES);
		for(int i = 0; i < 4; i++) {
			Vec3 corner0 = corners[i];
			gl.glVertex3f(corner0.x(), corner0.y(), corner0.z());
			Vec3 corner1 = corners[i + 4];
			gl.glVertex3f(corner1.x(), corner1.y(), corner1.z());
		}
		gl.glEnd();
	}
}
