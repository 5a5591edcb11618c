/*
 * Mask configurable whose subclasses process one ping's beam mask for a school, given the previous
 * ping, a cancellation handle and a search flag. Ping number, time, matrix and transform all come
 * from a PingState that must be supplied through setState first. Until then each of those getters
 * throws IllegalStateException. onReset is an empty hook.
 */
package no.torteno.promus.lsss.school.aspects;

import no.torteno.korona.data.ping.Ping;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.display.PingBeamMask;
import no.torteno.promus.display.TransducerPose;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.math.linalg.Matrix4;

import org.jspecify.annotations.Nullable;

public abstract class PingProcessor extends MaskConfigurable {

     private @Nullable PingState state;

    protected PingProcessor(MaskContainer<? extends PingProcessor> container) {
        super(container);
    }

    public abstract void process(School school, PingBeamMask pingRange,
                                 Ping prev, AsyncHandle handle,
                                 boolean performSearch);
    
    public long getPingNumber2() {
        return requireState().getPingIndex().getPingNumber();
    }

    public long getTimeMillis() {
        return requireState().getPingIndex().getTimeInMillis();
    }

    private PingState requireState() {
        if (state == null) {
            throw new IllegalStateException();
        }
        return state;
    }

    public void setState(PingState state) {
        this.state = state;
    }
    
    public Matrix4 getMatrix() {
        return requireState().getMatrix();
    }

    public TransducerPose getTransform() {
        return requireState().getTransform();
    }

    public void onReset() {
    }
}
