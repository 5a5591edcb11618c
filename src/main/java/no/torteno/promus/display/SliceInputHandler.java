/*
 * Turns mouse, wheel and key events on a slice viewer's component into changes to that viewer.
 * Clicks other than right clicks pick a point on the slice and mark it as the intersection. Press,
 * release and drag go to the zoom rectangle's listener. The wheel and the Up and Down keys step
 * the slice position, notify position listeners and repaint. Each key goes to the zoom listener
 * first. Only keys it does not take reach the Home, arrow and X, Y, Z bindings, and each binding
 * acts only when no modifier is held.
 */
package no.torteno.promus.display;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Objects;

import javax.swing.SwingUtilities;

import no.torteno.tools.jogl.ZoomRectangle;
import no.torteno.tools.math.linalg.Vec3;

final class SliceInputHandler implements KeyListener, MouseListener, MouseMotionListener, MouseWheelListener {

    final SliceViewer viewer;
    /**
     * Gets press, release and drag events and sees each key before this handler's own bindings;
     * unlike the viewer, it is not null-checked.
     */
    private final ZoomRectangle.ZoomInputListener zoomInput;

    SliceInputHandler(SliceViewer viewer, ZoomRectangle.ZoomInputListener zoomInput) {
        this.viewer = Objects.requireNonNull(viewer);
        this.zoomInput = zoomInput;
    }

    @Override
    public void mouseClicked(MouseEvent me) {
        // Right clicks are left alone, so they never move the intersection.
        if(SwingUtilities.isRightMouseButton(me)) return;

        Vec3 p = viewer.pickIntersection(me.getPoint());
        // A pick of (-1, -1, -1) is taken as no hit, and the intersection then stays as it was.
        if(!p.equals(new Vec3(-1, -1, -1))) {
            viewer.setIntersection(p);
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        zoomInput.mousePressed(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        zoomInput.mouseReleased(e);
    }

    @Override
    public void mouseEntered(MouseEvent mouseEvent) {
        // Takes keyboard focus on hover, so the key bindings work without a click first.
        viewer.view.getComponent().requestFocusInWindow();
    }

    @Override
    public void mouseExited(MouseEvent mouseEvent) {

    }

    @Override
    public void mouseDragged(MouseEvent me) {
        zoomInput.mouseDragged(me);
    }

    @Override
    public void mouseMoved(MouseEvent mouseEvent) {

    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent mouseWheelEvent) {
        // One wheel notch moves the slice by one position step. A turn away from the user gives a
        // negative rotation, for example -1, which moves the slice the same way as the Up key.
        viewer.slice.modifyPos(mouseWheelEvent.getWheelRotation());
        viewer.positionChanges.notifyListeners();
        viewer.view.repaint();
    }

    @Override
    public void keyTyped(KeyEvent keyEvent) {

    }

    @Override
    public void keyPressed(KeyEvent e) {
        // A key the zoom listener reports as used stops here, so it never also fires a binding
        // below.
        if (zoomInput.keyPressed(e)) return;

        switch (e.getKeyCode()) {
            case KeyEvent.VK_HOME -> {
                // getModifiersEx() == 0 means no Shift, Ctrl, Alt, Meta or mouse button is down.
                // For example, Ctrl+Home skips the reset and does nothing.
                if (e.getModifiersEx() == 0) {
                    viewer.resetView();
                }
            }
            case KeyEvent.VK_UP -> {
                if (e.getModifiersEx() == 0) {
                    viewer.slice.modifyPos(-1);
                    viewer.positionChanges.notifyListeners();
                    viewer.view.repaint();
                }
            }
            case KeyEvent.VK_DOWN -> {
                if (e.getModifiersEx() == 0) {
                    viewer.slice.modifyPos(1);
                    viewer.positionChanges.notifyListeners();
                    viewer.view.repaint();
                }
            }
            // X selects ALONG, Y ATHWART and Z HORIZONTAL; setOrientation also refits the clip
            // window to the new plane.
            case KeyEvent.VK_X -> {
                if (e.getModifiersEx() == 0) {
                    viewer.setOrientation(SliceOrientation.ALONG);
                    viewer.positionChanges.notifyListeners();
                }
            }
            case KeyEvent.VK_Y -> {
                if (e.getModifiersEx() == 0) {
                    viewer.setOrientation(SliceOrientation.ATHWART);
                    viewer.positionChanges.notifyListeners();
                }
            }
            case KeyEvent.VK_Z -> {
                if (e.getModifiersEx() == 0) {
                    viewer.setOrientation(SliceOrientation.HORIZONTAL);
                    viewer.positionChanges.notifyListeners();
                }
            }
        }
    }

    @Override
    public void keyReleased(KeyEvent keyEvent) {

    }
}
