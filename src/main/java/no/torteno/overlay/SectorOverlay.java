/*
 * Shades the view's current ping sector from a mask and outlines the configured limits on top.
 * Every data change rebuilds a byte texture from the MaskBuilder masks of the new ping. Each draw
 * blends that texture through a two-entry color table. It then draws in white the blind-zone and
 * sampling-range arcs, a blind-sector wedge and, in the vertical view only, two depth chords. All
 * limits come from the view's plot settings.
 */
package no.torteno.overlay;

import com.jogamp.opengl.GL2;

import java.awt.Color;
import java.util.List;

import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.data.AngleRange;
import no.torteno.profos.data.Ping;
import no.torteno.sonar.data.mask.MaskBuilder;
import no.torteno.app.view.BeamGeometry;
import no.torteno.tools.jogl.CircleSegmentDisplayList;
import no.torteno.tools.jogl.JoglDisposable;
import no.torteno.tools.jogl.texture.Texture1DInt;
import no.torteno.tools.jogl.texture.Texture2DByte;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.parameter.Name;

public final class SectorOverlay extends ViewLayer
{
    private final Texture2DByte byteTexture = new Texture2DByte();
    private final Texture1DInt colorTexture = new Texture1DInt();
    private final ColormapLayer colormapDisplayer;
    private final CircleSegmentDisplayList circleList = new CircleSegmentDisplayList();

    public SectorOverlay(
            final AbstractView2D view,
            final Name name)
    {
        super(view, name);
        // The helper draws through the two textures owned by this layer, so the data set into them
        // here and in onDataChanged is what it shows.
        this.colormapDisplayer = new ColormapLayer(this.byteTexture, this.colorTexture);
        // Semi-transparent white
        final int[] colors = {new Color(255, 255, 255, 77).getRGB(), 0};
        // The color table holds semi-transparent white with alpha 77 of 255, and 0, which has zero
        // alpha.
        this.colorTexture.setData(colors);
        // Handle data changes
        view.getDataChanges().addListener((Listener) this::onDataChanged);
    }

    @Override
    public void init(GL2 gl, List<JoglDisposable> disposables)
    {
        this.colormapDisplayer.init(gl, disposables);
        this.circleList.init(gl, disposables);
    }

    @Override
    public void draw(GL2 gl)
    {
        final Ping frame = this.getFrame();
        if (frame == null)
        {
            return;
        }
        // The colormap is drawn first so the white outlines lie over the shading.
        this.drawColormap(gl);
        this.drawOverlay(gl, frame);
    }

    private void drawColormap(GL2 gl)
    {
        gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL2.GL_BLEND);
        this.colormapDisplayer.draw(gl, this.getView());
        gl.glDisable(GL2.GL_BLEND);
    }

    private void drawOverlay(GL2 gl, Ping frame)
    {
        // Draw lines
        gl.glColor3f(1f, 1f, 1f);
        gl.glLineWidth(3f);
        this.drawPrimaryLine(gl, frame);
        this.drawSecondaryLine(gl, frame);
        final ProfosTransducerParameters settings = this.getView().getPlotSettings();
        if (this.getView().isPrimaryMode())
        {
            // In the primary view the blind-sector wedge is centered on the ping colatitude turned
            // by half a turn, in radians. In the vertical view it is centered at -π/2.
            drawArc(gl, frame, settings.blindSector.getFloatValue(), Math.toRadians(frame.getColatitude()) + Math.PI);
        } else
        {
            drawArc(gl, frame, settings.verticalBlindSector.getFloatValue(), -Math.PI / 2);
            final float orientation = settings.depthOffset.getFloatValue();
            // Depth limits are taken relative to depthOffset and then negated, so they fall below
            // the origin. With an offset of 5 and a minimum depth of 25, the chord sits at y =
            // -20.
            final float min = settings.verticalMinDepth.getFloatValue() - orientation;
            final float max = settings.verticalMaxDepth.getFloatValue() - orientation;
            drawChord(gl, frame, -min);
            drawChord(gl, frame, -max);
        }
    }

    private void onDataChanged()
    {
        // Runs on the view's data-change notification. It ignores the notified ping and reads the
        // frame again through getFrame. Without a ping, the previous texture data is kept.
        final Ping frame = this.getFrame();
        if (frame == null)
        {
            return;
        }
        final MaskBuilder source = new MaskBuilder(frame, this.getView().getPlotSettings());
        final int spans = frame.getGrid().getColumnCount();
        final int beamCount = frame.getGrid().getRowCount();
        // One byte per cell, laid out with the column count as the texture width and the row count
        // as the height.
        final byte[] data = new byte[spans * beamCount];
        BeamGeometry.fillBytes(source.getMasks(), data, (byte) -1);
        // Set texture data
        this.byteTexture.setData(data, spans, beamCount);
    }

    private void drawPrimaryLine(GL2 gl, Ping frame)
    {
        // Setting values are multiplied by the ping's range scale before being used as arc radii.
        this.drawCircle(gl, frame, this.getView().getPlotSettings().blindZone.getFloatValue() * frame.getRangeScale());
    }

    private void drawSecondaryLine(GL2 gl, Ping frame)
    {
        this.drawCircle(gl, frame, this.getView().getPlotSettings().samplingRange.getFloatValue() * frame.getRangeScale());
    }

    private void drawCircle(GL2 gl, Ping frame, float bottomRange)
    {
        if (bottomRange <= 0)
        {
            return;
        }
        final AngleRange mainAngleRange = frame.getAngleRange();
        gl.glPushMatrix();
        gl.glScalef(bottomRange, bottomRange, 1);
        gl.glRotated(frame.getRotation(), 0, 0, 1);
        // The shared segment list is rebuilt for each arc from the ping's column count and angle
        // range.
        this.circleList.update(frame.getGrid().getColumnCount(),
                mainAngleRange.getStart(), mainAngleRange.getEnd());
        this.circleList.draw(gl);
        gl.glPopMatrix();
    }

    private static void drawArc(GL2 gl, Ping frame, float angleWidth, double centerAngle)
    {
        if (angleWidth <= 0)
        {
            return;
        }
        final double halfAngle = Math.toRadians(angleWidth / 2);
        // The width in degrees is split evenly about the center angle, so a 20-degree blind sector
        // spans 10 degrees on each side.
        SectorOverlay.drawWedge(gl, centerAngle - halfAngle, centerAngle + halfAngle, frame.getRadius());
    }

    private static void drawWedge(GL2 gl, double angleA, double angleB, double radius)
    {
        // A line strip through the origin draws only the two edges of the wedge, with no arc
        // between them.
        gl.glBegin(GL2.GL_LINE_STRIP);
        gl.glVertex2d(radius * Math.cos(angleA), radius * Math.sin(angleA));
        gl.glVertex2f(0, 0);
        gl.glVertex2d(radius * Math.cos(angleB), radius * Math.sin(angleB));
        gl.glEnd();
    }

    private static void drawChord(GL2 gl, Ping frame, float offset)
    {
        // Chords are drawn only below the origin and within the ping radius. At radius 100 and
        // offset -20, the half-length is sqrt(10000 - 400), about 97.98.
        if (offset >= 0)
        {
            return;
        }
        final float radius = frame.getRadius();
        if (-offset > radius)
        {
            return;
        }
        final float halfChord = (float) Math.sqrt(radius * radius - offset * offset);
        gl.glBegin(GL2.GL_LINES);
        gl.glVertex2f(-halfChord, offset);
        gl.glVertex2f(halfChord, offset);
        gl.glEnd();
    }
}
