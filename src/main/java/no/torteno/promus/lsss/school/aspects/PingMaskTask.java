/*
 * Fork/join leaf that adds one ping's beam masks to the GridMask of the thread running it. It
 * looks up the ping by the mask's NtDate and computes that ping's world transform from the
 * builder's pose. It then fills either the plain mask or the beam-width corrected mask, depending
 * on the builder's scaled flag.
 */
package no.torteno.promus.lsss.school.aspects;

import java.util.concurrent.RecursiveAction;

import no.torteno.korona.data.ping.Ping;
import no.torteno.promus.display.PingBeamMask;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.tools.math.linalg.TRS;

final class PingMaskTask extends RecursiveAction {

    private final PingBeamMask pingRange;
    private final VolumeCalculator calculator;
    private final ParallelMaskBuilder parent;

    PingMaskTask(PingBeamMask pingRange, BeamGridPingItem configuration, ParallelMaskBuilder parent) {
        this.pingRange = pingRange;
        calculator = new VolumeCalculator(configuration);
        this.parent = parent;
    }

    @Override
    protected void compute() {
        // Checked before any lookup, so a cancelled build returns without creating a thread mask.
        if (parent.handle.isCancelled()) {
            return;
        }

        Ping ping = parent.model.getPingAtNtDate(pingRange.getNtDate());
        if (ping == null) {
            return;
        }
        TRS t = parent.pt.computeWorldTransform(ping);

        if (parent.scaled) {
            calculator.fillCorrectedMask(parent.localMask.get().mask, pingRange, ping, t, parent.widthScale, parent.heightScale);
        } else {
            calculator.fillMask(parent.localMask.get().mask, pingRange, ping, t);
        }
    }

}
