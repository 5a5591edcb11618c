/*
 * Builds the transducer's placement as TRS transforms. The first is a fixed flip of 180 degrees
 * about x. The second is a mount made of the given translation and a rotation combining deadAngle
 * about z with 180 degrees about x. For each ping, the mount is adjusted by the transducer depth
 * and roll read from the ping's power data, and getWorldTransform puts the flip in front of it.
 */
package no.torteno.promus.display;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.tools.math.linalg.Matrix3;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Contains methods to move the beam grid to the transducer pose.
 */
public final class TransducerMount {

    private final TRS flip;
    private final TRS mount;
    private final boolean enabled = true;

    public TransducerMount(Vec3 translation, float deadAngle) {
        // TODO: Verify this
        Matrix3 deadAngleRotation = Matrix3.createRotation(180, new Vec3(1, 0, 0));
        flip = new TRS(Vec3.ZERO, deadAngleRotation);

        Matrix3 flipCorrection = Matrix3.createRotation(180, new Vec3(1, 0, 0));
        Matrix3 transducerRotation = Matrix3.createRotation(deadAngle, new Vec3(0, 0, 1));
        Matrix3 transducerFlip = transducerRotation.multiply(flipCorrection);

        mount = new TRS(translation, transducerFlip);
    }

    public TRS getFlip() {
        return flip;
    }

    /**
     * A null ping, or one with no power data, leaves depth and roll at 0. The result is then the
     * plain mount, keeping its scaling.
     */
    public TRS computeTransform(@Nullable Ping pingData) {
        float tdepth = 0;
        float roll = 0;
        if (enabled && pingData != null) {
            PowerData data = pingData.getNonNullPowerData();
            if (data != null) {
                tdepth = data.getTransducerDepth();
                roll = data.getRoll();
            }
        }

        // Update transducer mast from depth
        Vec3 trans = mount.translation();
        // Depth is added along z; for example, a mount at (0, 0, 1) with depth 5 gives (0, 0, 6).
        trans = trans.plus(0, 0, tdepth);

        // Apply roll
        Matrix3 rollRot = Matrix3.createRotation(roll, new Vec3(0, 1, 0));
        Matrix3 rot = mount.rotation().multiply(rollRot);

        return new TRS(trans, rot, mount.scaling());
    }

    public TRS getWorldTransform(Ping pingData) {
        return flip.multiply(computeTransform(pingData));
    }

}
