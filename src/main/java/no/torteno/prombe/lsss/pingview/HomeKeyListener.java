package no.torteno.prombe.lsss.pingview;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Add a simple interaction in the window: react to the Home key by reloading
 * the default view in the viewer.
 */
final class HomeKeyListener extends KeyAdapter {

    /**
     * Our component.
     */
    final PingView view;

    /**
     * Listener constructor.
     *
     * @param view the total view we're interested in.
     */
    HomeKeyListener(PingView view) {
        this.view = view;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_HOME:
                // Only a bare Home press resets the viewpoint; any held modifier key or mouse
                // button makes the press do nothing.
                if (e.getModifiersEx() == 0) {
                    view.parent.resetViewpoint();
                }
                break;
            default:
            // Do nothing
        }
    }

}
