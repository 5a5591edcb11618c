/*
 * Places its children by one translate-rotate-scale value, held in a single volatile TRS reference
 * that each setter replaces whole before repainting. Drawing multiplies that transform onto the
 * current matrix around the children, and point mapping applies it in the same nesting as the
 * parents.
 */
package no.torteno.tools.jogl.node;

import com.jogamp.opengl.GL2;

import no.torteno.tools.math.linalg.Matrix3;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;

/**
 * A group node whose children are placed by a translation, rotation and scaling.
 */
public final class JoglTransformNode extends JoglGroupNode {

	private volatile TRS trs = TRS.IDENTITY;

	public TRS getTRS() {
		return trs;
	}

	public void setTRS(TRS trs) {
		this.trs = trs;
		repaint();
	}

	public void setTranslation(Vec3 translation) {
		TRS t = trs;
		setTRS(new TRS(translation, t.rotation(), t.scaling()));
	}

	public void setRotation(Matrix3 rotation) {
		TRS t = trs;
		setTRS(new TRS(t.translation(), rotation, t.scaling()));
	}

	public void setScaling(float scaling) {
		TRS t = trs;
		setTRS(new TRS(t.translation(), t.rotation(), scaling));
	}

	@Override
	public Vec3 modelToEye(Vec3 modelPoint) {
		// A child's point goes through this transform first, then through each enclosing one;
		// eyeToModel undoes them in reverse order.
		return super.modelToEye(trs.transformPoint(modelPoint));
	}

	@Override
	public Vec3 eyeToModel(Vec3 eyePoint) {
		return trs.untransformPoint(super.eyeToModel(eyePoint));
	}

	@Override
	void renderNode(GL2 gl, JoglModule module) {
		// The push and pop keep this transform from reaching siblings drawn after this node.
		gl.glPushMatrix();
		gl.glMultMatrixf(toGlMatrix(trs), 0);
		super.renderNode(gl, module);
		gl.glPopMatrix();
	}

	/** Returns the transform as a column-major OpenGL matrix. */
	static float[] toGlMatrix(TRS trs) {
		// The columns are the images of the unit axes less the image of the origin, so a pure
		// translation by (1, 2, 3) gives identity axes and (1, 2, 3) in the last column.
		Vec3 o = trs.transformPoint(Vec3.ZERO);
		Vec3 x = trs.transformPoint(new Vec3(1, 0, 0)).minus(o);
		Vec3 y = trs.transformPoint(new Vec3(0, 1, 0)).minus(o);
		Vec3 z = trs.transformPoint(new Vec3(0, 0, 1)).minus(o);
		return new float[] {
				x.x(), x.y(), x.z(), 0,
				y.x(), y.y(), y.z(), 0,
				z.x(), z.y(), z.z(), 0,
				o.x(), o.y(), o.z(), 1};
	}
}
