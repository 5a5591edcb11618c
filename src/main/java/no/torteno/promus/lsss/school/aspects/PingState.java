package no.torteno.promus.lsss.school.aspects;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.promus.display.TransducerPose;
import no.torteno.tools.math.linalg.Matrix4;

public final class PingState {
    private final PingIndex pingIndex;
    private final Matrix4 matrix;
    private final TransducerPose transform;

    /**
     * The world matrix is computed once here from the ping and the pose, then kept.
     */
    public PingState(Ping ping, TransducerPose transform) {
        this.pingIndex = ping.getPingIndex();
        this.transform = transform;
        this.matrix = transform.computeWorldTransform(ping).toMatrix4();
    }

    public PingIndex getPingIndex() {
        return pingIndex;
    }

    public Matrix4 getMatrix() {
        return matrix;
    }

    public TransducerPose getTransform() {
        return transform;
    }
}
