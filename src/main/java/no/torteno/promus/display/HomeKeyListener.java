/*
 * Resets the owning volume view when the Home key is pressed; no other key does anything, and
 * modifier keys held with Home are not checked.
 */
package no.torteno.promus.display;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

final class HomeKeyListener extends KeyAdapter {

    final VolumeView owner;

    HomeKeyListener(VolumeView owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_HOME -> owner.resetView();
        }
    }
}
