package no.torteno.tools.jogl;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLException;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;

/**
 * A GLSL program built from vertex, optional geometry and fragment sources. Uniforms added with
 * {@link #addFloatParam}/{@link #addIntParam} are set each time the program is put to {@link #use}.
 */
public final class Shader implements JoglDisposable {

	private int programId;
	private final Map<String, Object> params = new LinkedHashMap<>();

	public void init(GL2 gl, List<JoglDisposable> disposables, String vertexSource, String fragmentSource) {
		init(gl, disposables, vertexSource, null, fragmentSource);
	}

	public void init(GL2 gl, List<JoglDisposable> disposables, String vertexSource, @Nullable String geometrySource,
			String fragmentSource) {
		int program = gl.glCreateProgram();
		int vertex = compile(gl, GL2.GL_VERTEX_SHADER, vertexSource);
		gl.glAttachShader(program, vertex);
		int geometry = 0;
		if (geometrySource != null) {
			geometry = compile(gl, GL3.GL_GEOMETRY_SHADER, geometrySource);
			gl.glAttachShader(program, geometry);
		}
		int fragment = compile(gl, GL2.GL_FRAGMENT_SHADER, fragmentSource);
		gl.glAttachShader(program, fragment);
		gl.glLinkProgram(program);
		int[] status = new int[1];
		gl.glGetProgramiv(program, GL2.GL_LINK_STATUS, status, 0);
		for (int shader : new int[] {vertex, geometry, fragment}) {
			if (shader != 0) {
				gl.glDetachShader(program, shader);
				gl.glDeleteShader(shader);
			}
		}
		if (status[0] == 0) {
			String log = programLog(gl, program);
			gl.glDeleteProgram(program);
			throw new GLException("Shader program did not link: " + log);
		}
		programId = program;
		disposables.add(this);
	}

	private static int compile(GL2 gl, int type, String source) {
		int shader = gl.glCreateShader(type);
		gl.glShaderSource(shader, 1, new String[] {source}, null, 0);
		gl.glCompileShader(shader);
		int[] status = new int[1];
		gl.glGetShaderiv(shader, GL2.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0) {
			int[] length = new int[1];
			gl.glGetShaderiv(shader, GL2.GL_INFO_LOG_LENGTH, length, 0);
			byte[] log = new byte[Math.max(1, length[0])];
			gl.glGetShaderInfoLog(shader, log.length, null, 0, log, 0);
			gl.glDeleteShader(shader);
			throw new GLException("Shader did not compile: " + new String(log, StandardCharsets.UTF_8).trim());
		}
		return shader;
	}

	private static String programLog(GL2 gl, int program) {
		int[] length = new int[1];
		gl.glGetProgramiv(program, GL2.GL_INFO_LOG_LENGTH, length, 0);
		byte[] log = new byte[Math.max(1, length[0])];
		gl.glGetProgramInfoLog(program, log.length, null, 0, log, 0);
		return new String(log, StandardCharsets.UTF_8).trim();
	}

	public int getProgramID() {
		return programId;
	}

	/** Sets a float uniform at the next {@link #use}. */
	public synchronized void addFloatParam(String name, float value) {
		params.put(name, value);
	}

	/** Sets a float array uniform at the next {@link #use}. */
	public synchronized void addFloatParam(String name, float[] values) {
		params.put(name, values.clone());
	}

	/** Sets an int uniform (e.g. the texture unit of a sampler) at the next {@link #use}. */
	public synchronized void addIntParam(String name, int value) {
		params.put(name, value);
	}

	/** Sets a float uniform of the program now in use. */
	public void bindFloatParam(GL2 gl, String name, float value) {
		gl.glUniform1f(gl.glGetUniformLocation(programId, name), value);
	}

	/** Makes the program current and sets the uniforms added to it. */
	public synchronized void use(GL2 gl) {
		gl.glUseProgram(programId);
		params.forEach((name, value) -> {
			int location = gl.glGetUniformLocation(programId, name);
			if (value instanceof Integer i) {
				gl.glUniform1i(location, i);
			} else if (value instanceof float[] a) {
				gl.glUniform1fv(location, a.length, a, 0);
			} else {
				gl.glUniform1f(location, (Float) value);
			}
		});
	}

	/** Returns to the fixed-function pipeline. */
	public void release(GL2 gl) {
		gl.glUseProgram(0);
	}

	@Override
	public void dispose(GL2 gl) {
		if (programId != 0) {
			gl.glDeleteProgram(programId);
			programId = 0;
		}
	}
}
