package no.torteno.tools.jogl.texture;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.torteno.tools.jogl.JoglDisposable;

/**
 * An OpenGL texture whose data may be set from any thread: each context that binds it gets its own texture
 * object, which is uploaded again when the data has changed since.
 */
public abstract class Texture implements JoglDisposable {

	private static final class State {
		final int id;
		long version = -1;

		State(int id) {
			this.id = id;
		}
	}

	private final int target;
	private final Map<GLContext, State> states = new HashMap<>();
	private long version;

	Texture(int target) {
		this.target = target;
	}

	/** Marks the data as changed, to be uploaded at the next bind. */
	final synchronized void changed() {
		version++;
	}

	/** Uploads the data into the texture bound to the target. Called with the lock held. */
	abstract void upload(GL2 gl);

	/** Creates the texture object in the given context; it is deleted with the context. */
	public synchronized void init(GL2 gl, List<JoglDisposable> disposables) {
		if (!states.containsKey(gl.getContext())) {
			state(gl);
			disposables.add(this);
		}
	}

	private State state(GL2 gl) {
		return states.computeIfAbsent(gl.getContext(), _ -> {
			int[] ids = new int[1];
			gl.glGenTextures(1, ids, 0);
			gl.glBindTexture(target, ids[0]);
			gl.glTexParameteri(target, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
			gl.glTexParameteri(target, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
			gl.glTexParameteri(target, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
			gl.glTexParameteri(target, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);
			gl.glTexParameteri(target, GL2.GL_TEXTURE_WRAP_R, GL.GL_CLAMP_TO_EDGE);
			return new State(ids[0]);
		});
	}

	/** Binds the texture to a texture unit (e.g. {@code GL.GL_TEXTURE0}), uploading changed data first. */
	public synchronized void bindTexture(GL2 gl, int textureUnit) {
		gl.glActiveTexture(textureUnit);
		State state = state(gl);
		gl.glBindTexture(target, state.id);
		if (state.version != version) {
			gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT, 1);
			upload(gl);
			state.version = version;
		}
	}

	/** Unbinds the texture from a texture unit and makes unit 0 the active one again. */
	public void releaseTexture(GL2 gl, int textureUnit) {
		gl.glActiveTexture(textureUnit);
		gl.glBindTexture(target, 0);
		gl.glActiveTexture(GL.GL_TEXTURE0);
	}

	@Override
	public synchronized void dispose(GL2 gl) {
		State state = states.remove(gl.getContext());
		if (state != null) {
			gl.glDeleteTextures(1, new int[] {state.id}, 0);
		}
	}
}
