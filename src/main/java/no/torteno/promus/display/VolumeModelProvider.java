/*
 * Lets the 3D input listener drive a volume view. The listener's model transform is the view's
 * world node and its pivot is the view's stored center. Interactive mode maps onto the view's
 * displayer, and repaint requests call updateClipping.
 */
package no.torteno.promus.display;

import java.util.Objects;

import no.torteno.tools.jogl.Jogl3DInputListener;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;

class VolumeModelProvider implements Jogl3DInputListener.ModelProvider {

    final VolumeView owner;

    VolumeModelProvider(VolumeView owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public TRS getTRS() {
        return owner.worldNode.getTRS();
    }

    @Override
    public void setTRS(TRS trs) {
        owner.worldNode.setTRS(trs);
    }

    @Override
    public Vec3 getCenter() {
        return owner.center;
    }

    @Override
    public boolean isInteractiveMode() {
        return owner.displayer.isUserInteractiveMode();
    }

    @Override
    public void setInteractiveMode(boolean b) {
        // Goes through the view, so its own interactive flag is combined with the value passed.
        owner.applyInteractiveMode(b);
    }

    @Override
    public void repaint() {
        owner.updateClipping();
    }
}
