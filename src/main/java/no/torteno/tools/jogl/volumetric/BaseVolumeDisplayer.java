package no.torteno.tools.jogl.volumetric;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.tools.jogl.JoglDisposable;
import no.torteno.tools.jogl.Shader;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.jogl.texture.Texture1DInt;
import no.torteno.tools.jogl.texture.Texture3DFloat;
import no.torteno.tools.math.linalg.Vec3;

/**
 * A node that draws a sample volume with a shader, a 3D data texture and a colour map. The volume is the cube of
 * normalised object coordinates [-1, 1]³, placed in the model by the scale factor: x' = (x + 0.5)·s, y' = y·s,
 * z' = (z − 0.5)·s/√2.
 */
public abstract class BaseVolumeDisplayer extends JoglDisplayNode {

	private static final float SQRT2 = (float) Math.sqrt(2);

	/** The corners of the normalised cube, bottom loop first. */
	protected static final Vec3[] CUBE = {
			new Vec3(-1, -1, -1), new Vec3(1, -1, -1), new Vec3(1, -1, 1), new Vec3(-1, -1, 1),
			new Vec3(-1, 1, -1), new Vec3(1, 1, -1), new Vec3(1, 1, 1), new Vec3(-1, 1, 1)};

	protected final Shader shader = new Shader();
	protected Texture3DFloat texture3D = new Texture3DFloat();
	protected Texture1DInt texture1D = new Texture1DInt();
	/** True until volume data is given. */
	protected boolean disabled = true;
	private final String vertexSource;
	private final String fragmentSource;
	private volatile float scaleFactor = 1;

	protected BaseVolumeDisplayer(String vertexSource, String fragmentSource) {
		this.vertexSource = vertexSource;
		this.fragmentSource = fragmentSource;
	}

	/**
	 * Returns for each corner its signed distance from the plane through {@code point} with the normal
	 * {@code normal}, so that a {@link MarchingCube} with iso-value 0 cuts the cube along that plane.
	 */
	public static float[] computeCornerParams(Vec3[] corners, Vec3 point, Vec3 normal) {
		float[] params = new float[corners.length];
		for (int i = 0; i < corners.length; i++) {
			params[i] = corners[i].minus(point).dot(normal);
		}
		return params;
	}

	public void setTexture3D(Texture3DFloat texture3D) {
		this.texture3D = texture3D;
		this.disabled = false;
		repaint();
	}

	public void setColormapTexture(Texture1DInt texture1D) {
		this.texture1D = texture1D;
		repaint();
	}

	public Texture1DInt getColormapTexture() {
		return texture1D;
	}

	public float getScaleFactor() {
		return scaleFactor;
	}

	/** Sets the size of the volume in the model; 0 hides it. */
	public void setScaleFactor(float scaleFactor) {
		this.scaleFactor = scaleFactor;
		repaint();
	}

	/** Maps a model point to normalised object coordinates. */
	public Vec3 mapModelToNoc(Vec3 modelPoint) {
		float s = scaleFactor;
		return new Vec3(modelPoint.x() / s - 0.5f, modelPoint.y() / s, modelPoint.z() * SQRT2 / s + 0.5f);
	}

	/** Maps normalised object coordinates to a model point. */
	public Vec3 mapNocToModel(Vec3 noc) {
		float s = scaleFactor;
		return new Vec3((noc.x() + 0.5f) * s, noc.y() * s, (noc.z() - 0.5f) * s / SQRT2);
	}

	@Override
	public void init(GL2 gl, List<JoglDisposable> disposables) {
		shader.init(gl, disposables, vertexSource, fragmentSource);
		initAllTextures(gl, disposables);
	}

	protected void initAllTextures(GL2 gl, List<JoglDisposable> disposables) {
		texture3D.init(gl, disposables);
		texture1D.init(gl, disposables);
	}

	/** Draws the volume in normalised object coordinates. */
	protected abstract void doDisplay(GL2 gl);

	@Override
	protected void draw(GL2 gl) {
		float s = scaleFactor;
		if (disabled || s == 0) {
			return;
		}
		gl.glPushMatrix();
		gl.glScalef(s, s, s / SQRT2);
		gl.glTranslatef(0.5f, 0, -0.5f);
		doDisplay(gl);
		gl.glPopMatrix();
	}

	/** Draws polygons moved by an offset, with their own coordinates as 3D texture coordinates. */
	protected void drawTexturedPolygons(List<MarchingCube.Polygon> polygons, GL2 gl, Vec3 offset) {
		for (MarchingCube.Polygon polygon : polygons) {
			gl.glBegin(GL2.GL_POLYGON);
			for (Vec3 p : polygon.getPoints()) {
				gl.glTexCoord3f(p.x(), p.y(), p.z());
				gl.glVertex3f(p.x() + offset.x(), p.y() + offset.y(), p.z() + offset.z());
			}
			gl.glEnd();
		}
	}
}
