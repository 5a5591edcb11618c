/*
 * Renders a ping's colormapped texture data as a sector. init must run with a live GL context
 * before draw. Each draw rebuilds the surface geometry from the current ping's column count and
 * angle range. It then scales the geometry by the ping radius, rotates it by the ping rotation and
 * hands it to the displayer with the byte and color textures given at construction. The class is
 * not a layer itself: an owner such as the sector overlay calls both methods.
 */
package no.torteno.overlay;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.profos.data.AngleRange;
import no.torteno.profos.data.Ping;
import no.torteno.tools.jogl.ColormapDataDisplayer;
import no.torteno.tools.jogl.JoglDisposable;
import no.torteno.tools.jogl.texture.Texture1DInt;
import no.torteno.tools.jogl.texture.Texture2D;

/**
 * Draws the colormapped data of a view's current ping using a {@link ColormapDataDisplayer}.
 */
public final class ColormapLayer
{
    private final ColormapSurface colormapData = new ColormapSurface();
    private final ColormapDataDisplayer displayer;

    public ColormapLayer(
            final Texture2D<?> byteTexture,
            final Texture1DInt colorTexture)
    {
        this.displayer = new ColormapDataDisplayer((Texture2D) byteTexture, colorTexture);
    }

    public void init(final GL2 gl, final List<JoglDisposable> disposables)
    {
        this.colormapData.init(gl, disposables);
        this.displayer.init(gl, disposables);
    }

    /**
     * Updates the vertex grid for the view's current frame and issues a draw.
     */
    public void draw(final GL2 gl, final AbstractView2D view)
    {
        final Ping frame = view.getCurrentFrame();
        // When there is no dataset, or no ping for the view's mode, nothing is drawn.
        if (frame == null)
        {
            return;
        }
        final AngleRange angles = frame.getAngleRange();
        this.colormapData.update(
                frame.getGrid().getColumnCount(),
                angles.getStart(),
                angles.getEnd());
        gl.glPushMatrix();
        gl.glScalef(frame.getRadius(), frame.getRadius(), 1);
        gl.glRotated(frame.getRotation(), 0, 0, 1);
        this.displayer.draw(gl, this.colormapData);
        gl.glPopMatrix();
    }
}
