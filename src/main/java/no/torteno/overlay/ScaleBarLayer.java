/*
 * Draws dashed range circles around the view origin at round step distances and labels each circle
 * with its distance at the edge of the visible area. Each draw measures the visible rectangle in
 * pixels around the origin and narrows it in the vertical view. It picks a step of about 100
 * pixels of world distance and keeps the multiples of that step that cross the rectangle, up to
 * the largest ping radius. It then draws each circle and places its label where the circle meets
 * an edge of the rectangle.
 */
package no.torteno.overlay;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.gl2.GLUT;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.List;

import no.torteno.profos.data.AngleRange;
import no.torteno.profos.data.BeamMode;
import no.torteno.profos.data.Ping;
import no.torteno.tools.Utils;
import no.torteno.tools.jogl.CircleSegmentDisplayList;
import no.torteno.tools.jogl.JoglDisposable;
import no.torteno.tools.jogl.JoglUtils;
import no.torteno.tools.math.NiceNumber;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.range.FloatRange;

/**
 * The view layer that displays scale circles.
 */
public final class ScaleBarLayer extends ViewLayer
{
    private final GLUT glut = new GLUT();
    private final CircleSegmentDisplayList circles = new CircleSegmentDisplayList();

    public ScaleBarLayer(
            final AbstractView2D view,
            final Name name)
    {
        super(view, name);
        this.setVisible(view.isPrimaryMode());
    }

    @Override
    public void init(GL2 gl, List<JoglDisposable> disposables)
    {
        this.circles.init(gl, disposables);
    }

    @Override
    protected void draw(final GL2 gl)
    {
        final Ping f = this.getFrame();
        if (f == null)
        {
            return;
        }
        // Get view dimensions.
        final Point2D centerPixel = this.getView().worldToPixel(new Point2D.Double(0, 0));
        // Bounds are in pixel coordinates and model scale.
        double minX = -centerPixel.getX();
        double maxX = this.getView().getComponent().getWidth() - centerPixel.getX();
        double minY = centerPixel.getY() - this.getView().getComponent().getHeight();
        double maxY = centerPixel.getY();
        final AngleRange range = f.getAngleRange();
        if (this.getView().getMode() == BeamMode.VERTICAL)
        {
            // The vertical view handles only two sectors. A start of 0 with an end at or above -90
            // keeps the part right of and below the origin. A range of 0 to -180 keeps the half
            // below the origin. Any other range throws. If the whole visible area lies above the
            // origin, nothing is drawn.
            if (range.getStart() == 0 && range.getEnd() >= -90)
            {
                if (minY > 0)
                {
                    return;
                }
                minX = Math.max(0, minX);
                maxY = Math.min(0, maxY);
            } else if (range.getStart() == 0 && range.getEnd() == -180)
            {
                if (minY > 0)
                {
                    return;
                }
                maxY = Math.min(0, maxY);
            } else
            {
                throw new UnsupportedOperationException();
            }
        }
        // Compute a nice scale
        final float modelScale = this.getView().getWorldPerPixelScale();
        final float fullScale = this.getView().getWorldScale();
        // Aims for rings about 100 pixels apart, but never wider than the full scale. At 0.5 world
        // units per pixel and a full scale of 200, NiceNumber receives 50.
        final double stepScale = NiceNumber.niceNumber(Math.min(fullScale, 100f * modelScale), true);
        final String numberFormat = Utils.getPrecisionString(stepScale);
        // Distance range of the visible area.
        final FloatRange sRange = computeRange(minX, maxX, minY, maxY)
                .multiply(modelScale);
        // Crop to max scale and standardize
        FloatRange drawRange = FloatRange.of(Math.min(fullScale, sRange.min()), Math.min(fullScale, sRange.max()))
                .shrinkToMultipleOf(stepScale);
        // Distances are capped at the largest ping radius seen and narrowed to whole steps. If no
        // whole step fits, the draw ends here.
        if (drawRange == FloatRange.EMPTY_RANGE)
        {
            return;
        }
        // Start at the first step rather than at the center
        if (drawRange.min() == 0)
        {
            // A ring of radius zero would be a point, so the first ring moves out to one step. A
            // range of 0..150 with a step of 50 becomes 50..150, which gives three rings at 50,
            // 100 and 150.
            drawRange = FloatRange.of(stepScale, Math.max(stepScale, drawRange.max()));
        }
        // Compute rings
        final int steps = (int) Math.round(drawRange.getSize() / stepScale) + 1;
        //////////
        // Draw
        //////////
        final double labelPadding = 2.0;
        final double textBoxHeight = LayoutSizes.LABEL_HEIGHT + 2 * labelPadding;
        gl.glColor3f(1f, 1f, 1f);
        gl.glLineWidth(2);
        gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL2.GL_LINE_STIPPLE);
        // The stipple makes the circles dashed. It is disabled again after the final pop.
        gl.glLineStipple(2, (short) 0x0f0f);
        gl.glPushMatrix();
        gl.glRotated(-this.getView().getMapScale(), 0, 0, 1);
        // After this scale, coordinates are given in pixels. Ring radii are therefore world
        // distances divided by modelScale, and label boxes can use glyph widths in pixels.
        gl.glScaled(modelScale, modelScale, 1);
        final boolean positiveSideLongest = -minY < maxY;
        // topY is the visible row closest to the origin: 0 when the origin's row is on screen,
        // otherwise the nearer of minY and maxY.
        final double topY = minY <= 0 && maxY >= 0 ? 0
                : positiveSideLongest ? minY : maxY;
        // Closest corner with respect to center
        final double minDistance = Utils.hypot(minX, topY);
        final double maxDistance = Utils.hypot(minX, positiveSideLongest ? maxY : minY);
        // Full circle in primary mode, the ping's sector otherwise
        if (this.getView().getMode() == BeamMode.OMNI)
        {
            this.circles.update(100, 0, 360);
        } else
        {
            this.circles.update(100, range.getStart(), range.getEnd());
        }
        // Draw scale notations
        for (int i = 0; i < steps; i++)
        {
            final double d = drawRange.min() + i * stepScale;
            final double radius = d / modelScale;
            // Draw circle
            gl.glPushMatrix();
            gl.glScaled(radius, radius, 1);
            this.circles.draw(gl);
            gl.glPopMatrix();
            // --- Draw scale
            final double currentY, currentX;
            // With minX -400, minY -200, maxY 300 and topY 0, the limits are 400 and 500. A
            // 300-pixel ring is labelled at (-300, 0), a 450-pixel ring at (-400, about 206) and a
            // 600-pixel ring at (about 520, 300).
            if (radius > maxDistance)
            {
                currentY = positiveSideLongest ? maxY : minY;
                currentX = Math.sqrt(radius * radius - currentY * currentY);
            } else if (radius > minDistance)
            {
                currentX = minX;
                currentY = (positiveSideLongest ? 1 : -1) * Math.sqrt(radius * radius - currentX * currentX);
            } else
            {
                currentY = topY;
                currentX = -Math.sqrt(radius * radius - currentY * currentY);
            }
            // Text
            final String text = Utils.format(numberFormat, d);
            final double textBoxWidth = glut.glutBitmapLength(GLUT.BITMAP_HELVETICA_18, text) + 2 * labelPadding;
            // The label box is clamped inside the visible rectangle. The inner max keeps the clamp
            // bounds in order when the box is wider or taller than the view, because Math.clamp
            // rejects a lower bound above the upper one.
            final double left = Math.clamp(currentX - textBoxWidth / 2, minX, Math.max(minX, maxX - textBoxWidth));
            final double bottom = Math.clamp(currentY - textBoxHeight / 2, minY, Math.max(minY, maxY - textBoxHeight));
            // Draw box
            gl.glEnable(GL2.GL_BLEND);
            gl.glColor4f(0, 0, 0, 0.5f);
            gl.glBegin(GL2.GL_QUADS);
            JoglUtils.glVertexBox(
                    gl,
                    left, bottom,
                    textBoxWidth, textBoxHeight);
            gl.glEnd();
            gl.glDisable(GL2.GL_BLEND);
            gl.glColor3f(1f, 1f, 1f);
            gl.glRasterPos2d(left + labelPadding, bottom + 2 * labelPadding);
            this.glut.glutBitmapString(GLUT.BITMAP_HELVETICA_18, text);
        }
        gl.glPopMatrix();
        gl.glDisable(GL2.GL_LINE_STIPPLE);
    }

    /**
     * Returns the range of distances from the origin to the given rectangle.
     */
    private static FloatRange computeRange(double minX, double maxX, double minY, double maxY)
    {
        // The point of the rectangle farthest from the origin is the corner built from the largest
        // absolute x and the largest absolute y.
        final double maxDistance = Utils.hypot(Math.max(Math.abs(minX), Math.abs(maxX)), Math.max(Math.abs(minY), Math.abs(maxY)));
        final double minDistance;
        // When the rectangle lies wholly on one side of an axis, the nearest point is on the edge
        // facing the origin. Otherwise the origin is inside the rectangle and the minimum is 0.
        // For x 100..300 and y -50..50 this gives 100 and about 304.1.
        if (minX > 0)
        {
            minDistance = Line2D.ptSegDist(minX, minY, minX, maxY, 0, 0);
        } else if (maxX < 0)
        {
            minDistance = Line2D.ptSegDist(maxX, minY, maxX, maxY, 0, 0);
        } else if (minY > 0)
        {
            minDistance = Line2D.ptSegDist(minX, minY, maxX, minY, 0, 0);
        } else if (maxY < 0)
        {
            minDistance = Line2D.ptSegDist(minX, maxY, maxX, maxY, 0, 0);
        } else
        {
            minDistance = 0;
        }
        return FloatRange.of(minDistance, maxDistance);
    }
}
