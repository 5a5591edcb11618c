/*
 * Maps plot keys and the mouse wheel onto the playback panel and the chart node: arrow keys step
 * or start playback, Home, R and B act on the chart, and the wheel steps or zooms.
 */
package no.torteno.app.view;

import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;

import no.torteno.profos.data.Direction;
import no.torteno.overlay.CircleRingsLayer;
import no.torteno.overlay.RadialLinesLayer;
import no.torteno.vertical.nodes.VerticalChartNode;
import no.torteno.tools.swing.MouseAndKeyAdapter;

/**
 * Translates keyboard and mouse input on the plot into controller actions.
 *
 */
final class PlotInputHandler extends MouseAndKeyAdapter {

    private final PlaybackPanel host;
    private final VerticalChartNode registry;

    PlotInputHandler(final PlaybackPanel panel, final VerticalChartNode cache) {
        this.host = panel;
        this.registry = cache;
    }

    @Override
    public void keyPressed(final KeyEvent e) {
        // Keys pressed with any modifier held, e.g. Ctrl+Left, are ignored.
        if (e.getModifiersEx() != 0) {
            return;
        }

        switch (e.getKeyCode()) {
            case KeyEvent.VK_LEFT:
                host.step(Direction.BACKWARD);
                break;
            case KeyEvent.VK_RIGHT:
                host.step(Direction.FORWARD);
                break;

            case KeyEvent.VK_UP:
                host.onPlayRequest(PlaybackMode.PLAY_FORWARD);
                break;
            case KeyEvent.VK_DOWN:
                host.onPlayRequest(PlaybackMode.PLAY_BACKWARD);
                break;

            case KeyEvent.VK_HOME:
                registry.notifyGeoPosition();
                break;

            case KeyEvent.VK_R:
                 // toggle range rings
                 registry.getLayer(CircleRingsLayer.class).toggleVisible();
                break;

            case KeyEvent.VK_B:
                 // toggle beam pointing lines
                 registry.getLayer(RadialLinesLayer.class).toggleVisible();
                 break;
        }
    }

    @Override
    public void mouseWheelMoved(final MouseWheelEvent e) {
        if (e.isShiftDown()) {
            // Shift+wheel steps by the signed notch count instead of zooming.
            host.stepBy(e.getWheelRotation());
        } else {
            // Zoom factor is 1.1 raised to the rotation: one notch gives 1.1 and the opposite
            // notch about 0.909, centred on the cursor.
            registry.zoomAt(e.getPoint(), (float) Math.pow(1.1, e.getWheelRotation()));
        }
    }
}
