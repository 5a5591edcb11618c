/*
 * Maps keys and the mouse wheel on the map view to playback and view actions. Home resets the
 * view, Left and Right step one ping, Up and Down start or stop playback, B and R toggle overlay
 * layers, and F toggles fix mode.
 */
package no.torteno.app.view;

import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;

import no.torteno.profos.data.Direction;
import no.torteno.overlay.CircleRingsLayer;
import no.torteno.overlay.RadialLinesLayer;
import no.torteno.app.view.display.viewer.ViewerSettings;
import no.torteno.tools.swing.MouseAndKeyAdapter;

final class PlaybackInputAdapter extends MouseAndKeyAdapter {

    private final PlaybackPanel playbackPanel;
    private final ViewerSettings settingsPanel;

    PlaybackInputAdapter(PlaybackPanel playbackPanel, ViewerSettings settingsPanel) {
        super();
        this.playbackPanel = playbackPanel;
        this.settingsPanel = settingsPanel;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Up and Down go through onPlayRequest, so pressing the same key again stops playback
        // instead of restarting it.
        switch (e.getKeyCode()) {
            case KeyEvent.VK_HOME -> {
                settingsPanel.resetView();
            }

            case KeyEvent.VK_LEFT -> {
                playbackPanel.step(Direction.BACKWARD);
            }
            case KeyEvent.VK_RIGHT -> {
                playbackPanel.step(Direction.FORWARD);
            }

            case KeyEvent.VK_UP -> {
                playbackPanel.onPlayRequest(PlaybackMode.PLAY_FORWARD);
            }

            case KeyEvent.VK_DOWN -> {
                playbackPanel.onPlayRequest(PlaybackMode.PLAY_BACKWARD);
            }

            case KeyEvent.VK_B -> {
                settingsPanel.getLayer(RadialLinesLayer.class).toggleVisible();
            }
            case KeyEvent.VK_R -> {
                settingsPanel.getLayer(CircleRingsLayer.class).toggleVisible();
            }
            case KeyEvent.VK_F -> {
                settingsPanel.fixEnabled.setValue(!settingsPanel.fixEnabled.getValue());
            }
        }
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // Modifiers must match exactly: the plain wheel zooms and Shift alone steps pings, so
        // Shift together with Ctrl does nothing.
        if (e.getModifiersEx() == 0) {
            // The factor is 1.1 raised to the rotation. One notch of +1 gives 1.1, one of -1 about
            // 0.909, and two notches of +1 give 1.21.
            settingsPanel.zoomAt(e.getPoint(), (float) Math.pow(1.1, e.getWheelRotation()));
        } else if (e.getModifiersEx() == MouseWheelEvent.SHIFT_DOWN_MASK) {
            // Each notch moves one ping, and the sign of the rotation picks the direction.
            playbackPanel.stepBy(e.getWheelRotation());
        }
    }
}
