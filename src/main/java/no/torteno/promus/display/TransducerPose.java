/*
 * Chains a ping's position transform with the transducer mount's world transform to place the beam
 * grid in world space. It can also express that placement relative to the frame given by the
 * ping's heading transform.
 */
package no.torteno.promus.display;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.util.transform.PingTransform;
import no.torteno.tools.math.linalg.TRS;

/**
 * Combines the ping position transform with the transducer mount.
 *
 */
public final class TransducerPose {

    private final PingTransform pingTransform;
    private final TransducerMount mountField;

    public TransducerPose(PingTransform pingTransform, TransducerMount mountField) {
        this.pingTransform = pingTransform;
        this.mountField = mountField;
    }

    public PingTransform getPingTransform() {
        return pingTransform;
    }

    public TransducerMount getTransducerMount() {
        return mountField;
    }

    public TRS computeWorldTransform(Ping pngData) {
        TRS postrans = pingTransform.getTransform(pngData);
        return postrans.multiply(mountField.getWorldTransform(pngData));
    }

    public TRS computeRelativeTransform(Ping pngData) {
        TRS world = computeWorldTransform(pngData);
        // Transform from world to ship
        TRS cpos = pingTransform.getHeadingTransform(pngData).inverse();
        // Inverting the heading transform, and then the mount's flip, removes those two factors
        // from the world transform. The result is expressed in the frame they define.
        TRS to_ship = cpos.multiply(world);
        return mountField.getFlip().inverse().multiply(to_ship);
    }
}
