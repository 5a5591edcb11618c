/*
 * Draws a SurfaceMesh as lit triangles in a JOGL scene. Lighting is enabled with a fixed ambient
 * and specular colour and a per-node diffuse colour, every polygon is drawn from its first three
 * points, and lighting is then disabled again. A null mesh draws nothing.
 */
package no.torteno.promus.lsss.morphology;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.tools.jogl.JoglUtils;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.math.linalg.Vec3;

import org.jspecify.annotations.Nullable;

public final class SurfaceNode extends JoglDisplayNode {

	/**
	 * setMesh and replaceMesh both just replace this reference, and clearMesh sets it to null.
	 */
	private @Nullable SurfaceMesh mesh;
	private float[] diffuse = {0.9f, 0.5f, 0.4f, 1f};
	private static final float[] ambient = {0.8f, 0.8f, 0.8f, 1.0f};
	private static final float[] specular = {0.0f, 0.0f, 0.0f, 1.0f};

	public SurfaceNode(@Nullable SurfaceMesh mesh) {
		this.mesh = mesh;
	}

	@Override
	public void draw(GL2 gl) {
		if (mesh != null) {
			JoglUtils.enableLight(gl, SurfaceNode.ambient, SurfaceNode.specular, diffuse);
			for (var si : mesh.getPolygonGroups()) {
				for (var sci : si) {
					final List<Vec3> points = sci.getPoints();
					JoglUtils.drawTriangle(gl, points.get(0), points.get(1), points.get(2));
				}
			}
			JoglUtils.disableLight(gl);
		}
	}

	public void setMesh(SurfaceMesh m) {
		this.mesh = m;
	}

	public @Nullable SurfaceMesh getMesh() {
		return this.mesh;
	}

	public void replaceMesh(SurfaceMesh m) {
		this.mesh = m;
	}
	
	/**
	 * Alpha is always 1; the new colour applies from the next draw.
	 */
	public void setDiffuse(float r, float g, float b) {
		diffuse = new float[]{r, g, b, 1f};
	}

	public void clearMesh() {
		this.mesh = null;
	}
}
