/*
 * Timer listener that moves the cursor one ping per tick, in the direction last set by
 * setDirection, within the module's ping range. Leaving the range either wraps to the far end or
 * stops playback. After each step the timer delay is set to the real time between neighbouring
 * pings divided by the speed. setDirection must run before the timer starts, because the range
 * starts empty.
 */
package no.torteno.promus.lsss.beammask;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;

final class PlaybackTimer implements ActionListener {

    private int direction;
    private PingRange range;
    /**
     * fresh is true only for the first tick after setDirection. It lets a playback that starts
     * outside the range, or at its last ping, jump to the range start instead of stopping at once.
     */
    private boolean fresh;
    final PlaybackControls owner;

    PlaybackTimer(PlaybackControls owner) {
        this.owner = owner;
        this.range = PingRange.EMPTY_RANGE;
    }

    void setDirection(boolean forward) {
        direction = forward ? 1 : -1;
        range = owner.module.getPingRange();
        fresh = true;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        PingIndex curIndex = owner.module.cursor.getCurrentIndex();
        if (curIndex == null) {
            owner.stopPlayback();
            return;
        }

        long newIndex = curIndex.getPingNumber() + direction;
        long begin = range.begin().getPingNumber();
        long end = range.end().getPingNumber() - 1;
        boolean exitedRange = newIndex < begin || newIndex > end;
        // For a range 100–199 moving forward from 199, newIndex 200 exits the range. On a fresh
        // start or with looping enabled, playback jumps to 100; otherwise it stops.
        if (exitedRange) {
            if (fresh || owner.module.loopEnabled.getBooleanValue()) {
                newIndex = direction > 0 ? begin : end;
            } else {
                owner.stopPlayback();
                return;
            }
        }

        fresh = false;
        PingIndex nextIndex = owner.module.pingData.getDataFileSet().getPingIndex(newIndex);
        owner.module.cursor.setCurrentIndex(nextIndex);
        owner.timer.setDelay(computeDelay(nextIndex));
    }

    // Real time between this ping and the next one, scaled by the playback speed
    private int computeDelay(PingIndex curIndex) {
        // At the end of the range the gap to the previous ping is used instead. In a single-ping
        // range the ping is compared with itself, which gives a delay of 0. As an example, a 1000
        // ms gap at speed 2 gives 500 ms.
        long newIndex = curIndex.getPingNumber() + direction;
        long begin = range.begin().getPingNumber();
        long end = range.end().getPingNumber() - 1;
        if (newIndex < begin || newIndex > end) {
            newIndex = curIndex.getPingNumber() - direction;
            if (newIndex < begin || newIndex > end) {
                newIndex = curIndex.getPingNumber();
            }
        }
        PingIndex nextIndex = owner.module.pingData.getDataFileSet().getPingIndex(newIndex);
        return (int) (1f / owner.module.speed.getValue().floatValue()
                * Math.abs(nextIndex.getTimeInMillis() - curIndex.getTimeInMillis()));
    }

    final void refreshDelay() {
        if (owner.timer.isRunning()) {
            PingIndex current = owner.module.cursor.getCurrentIndex();
            // Without a current ping the existing delay is kept. restart makes the new delay take
            // effect now rather than after the pending tick.
            int delay = current != null ? computeDelay(current) : owner.timer.getDelay();
            owner.timer.setDelay(delay);
            owner.timer.setInitialDelay(delay);
            owner.timer.restart();
        }
    }
}
