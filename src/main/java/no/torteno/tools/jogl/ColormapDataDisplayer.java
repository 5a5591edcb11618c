package no.torteno.tools.jogl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.tools.jogl.texture.Texture1DInt;
import no.torteno.tools.jogl.texture.Texture2D;

/**
 * Draws a surface coloured through a colour map: the surface's first texture coordinates look up a byte in the
 * data texture, whose value indexes the colour map; the byte value 255 (-1) is left transparent.
 */
public final class ColormapDataDisplayer {

	private static final String VERTEX = """
			void main() {
				gl_TexCoord[0] = gl_MultiTexCoord0;
				gl_Position = gl_ModelViewProjectionMatrix * gl_Vertex;
			}
			""";
	private static final String FRAGMENT = """
			uniform sampler2D data;
			uniform sampler1D colormap;
			uniform float colormapSize;
			void main() {
				float index = floor(texture2D(data, gl_TexCoord[0].st).r * 255.0 + 0.5);
				if (index >= 255.0) discard;
				gl_FragColor = texture1D(colormap, (index + 0.5) / colormapSize);
			}
			""";

	private final Shader shader = new Shader();
	private final Texture2D<?> dataTexture;
	private final Texture1DInt colormap;

	public ColormapDataDisplayer(Texture2D<?> dataTexture, Texture1DInt colormap) {
		this.dataTexture = dataTexture;
		this.colormap = colormap;
	}

	public void init(GL2 gl, List<JoglDisposable> disposables) {
		shader.init(gl, disposables, VERTEX, FRAGMENT);
		dataTexture.init(gl, disposables);
		colormap.init(gl, disposables);
	}

	/** Draws the surface, whose texture coordinates address the data texture. */
	public void draw(GL2 gl, DisplayList surface) {
		shader.addIntParam("data", 0);
		shader.addIntParam("colormap", 1);
		shader.addFloatParam("colormapSize", colormap.getSize());
		dataTexture.bindTexture(gl, GL.GL_TEXTURE0);
		colormap.bindTexture(gl, GL.GL_TEXTURE1);
		shader.use(gl);
		surface.draw(gl);
		shader.release(gl);
		colormap.releaseTexture(gl, GL.GL_TEXTURE1);
		dataTexture.releaseTexture(gl, GL.GL_TEXTURE0);
	}
}
