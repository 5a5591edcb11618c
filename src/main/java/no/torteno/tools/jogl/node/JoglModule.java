package no.torteno.tools.jogl.node;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.awt.GLJPanel;
import com.jogamp.opengl.fixedfunc.GLMatrixFunc;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import no.torteno.tools.jogl.JoglDisposable;

import org.jspecify.annotations.Nullable;

/**
 * A Swing component that draws a scene graph with OpenGL (GL2 on a {@link GLJPanel}); subclasses set the projection.
 */
public abstract class JoglModule {

	private final @Nullable GLContext sharedContext;
	// Created with the first call of getComponent(), so that a module can exist without a display.
	private volatile @Nullable GLJPanel panel;
	private final JoglGroupNode rootNode = new JoglGroupNode(this);
	private final List<JoglDisposable> disposables = new ArrayList<>();
	private final boolean depthTest;
	private volatile float[] clearColor = {0, 0, 0, 1};

	/**
	 * @param sharedContext a context whose textures and buffers the module shares, or null
	 * @param depthTest     whether nodes hide what lies behind them rather than being drawn in order
	 */
	protected JoglModule(@Nullable GLContext sharedContext, boolean depthTest) {
		this.sharedContext = sharedContext;
		this.depthTest = depthTest;
	}

	/** Returns the component that shows the scene, creating it at the first call (of any thread). */
	public synchronized JComponent getComponent() {
		GLJPanel p = panel;
		if (p == null) {
			p = new GLJPanel(new GLCapabilities(GLProfile.get(GLProfile.GL2)));
			if (sharedContext != null) {
				p.setSharedContext(sharedContext);
			}
			p.addGLEventListener(new GLEventListener() {
				@Override
				public void init(GLAutoDrawable drawable) {
				}

				@Override
				public void display(GLAutoDrawable drawable) {
					JoglModule.this.display(drawable.getGL().getGL2());
				}

				@Override
				public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
				}

				@Override
				public void dispose(GLAutoDrawable drawable) {
					GL2 gl = drawable.getGL().getGL2();
					disposables.forEach(d -> d.dispose(gl));
					disposables.clear();
				}
			});
			panel = p;
		}
		return p;
	}

	public JoglGroupNode getRootNode() {
		return rootNode;
	}

	public void repaint() {
		GLJPanel p = panel;
		if (p != null) {
			p.repaint();
		}
	}

	public void setClearColor(float red, float green, float blue) {
		clearColor = new float[] {red, green, blue, 1};
		repaint();
	}

	/** Returns the width of the component in pixels, at least 1. */
	public int getWidth() {
		GLJPanel p = panel;
		return p != null ? Math.max(1, p.getWidth()) : 1;
	}

	/** Returns the height of the component in pixels, at least 1. */
	public int getHeight() {
		GLJPanel p = panel;
		return p != null ? Math.max(1, p.getHeight()) : 1;
	}

	List<JoglDisposable> getDisposables() {
		return disposables;
	}

	/** Loads the projection matrix. */
	protected abstract void loadProjection(GL2 gl);

	private void display(GL2 gl) {
		float[] c = clearColor;
		gl.glClearColor(c[0], c[1], c[2], c[3]);
		gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
		if (depthTest) {
			gl.glEnable(GL.GL_DEPTH_TEST);
		} else {
			gl.glDisable(GL.GL_DEPTH_TEST);
		}
		gl.glMatrixMode(GLMatrixFunc.GL_PROJECTION);
		gl.glLoadIdentity();
		loadProjection(gl);
		gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
		gl.glLoadIdentity();
		rootNode.render(gl, this);
	}
}
