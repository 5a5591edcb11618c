/*
 * Turns mouse drags on the view's component into panBy calls between successive pointer positions.
 * A press sets the anchor, each drag pans from the anchor and then moves it, and a release clears
 * it. setDragEnabled attaches the listener to the component or detaches it.
 */
package no.torteno.overlay;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

import org.jspecify.annotations.Nullable;

public final class PanDragListener extends MouseAdapter
{
    private final AbstractView2D view;

    private @Nullable Point lastPoint;

    public PanDragListener(AbstractView2D view)
    {
        this.view = view;
    }

    public void setDragEnabled(final boolean value)
    {
        // Fetching the component also starts cursor tracking on the view the first time it is
        // called.
        final JComponent component = this.view.getComponent();
        // enabling twice must not add the listener twice
        component.removeMouseListener(this);
        component.removeMouseMotionListener(this);
        if (value)
        {
            component.addMouseListener(this);
            component.addMouseMotionListener(this);
        }
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        this.lastPoint = e.getPoint();
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        this.lastPoint = null;
    }

    @Override
    public void mouseDragged(MouseEvent e)
    {
        final Point point = e.getPoint();
        // A drag that arrives without a recorded press only sets the anchor and does not pan.
        if (this.lastPoint != null)
        {
            this.view.panBy(this.lastPoint, point);
        }
        this.lastPoint = point;
    }
}
