/*
 * Plays pings through three stages: run walks the file sequence in one direction and queues each
 * data set in fetched, a serial executor loads them one at a time into ready, and dispatchNext on
 * the Swing thread hands them to the model at the pace of the realtime syncer. Both queues hold
 * five entries, so put blocks the producer and the loader when later stages fall behind. Once
 * finished is set and ready is empty, dispatchNext stops the host.
 */
package no.torteno.app.view;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import no.torteno.profos.data.FileSequence;
import no.torteno.profos.data.PingSelection;
import no.torteno.profos.data.PingNavigator;
import no.torteno.profos.data.SonarFile;
import no.torteno.profos.data.Direction;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.concurrent.Exec;
import no.torteno.tools.concurrent.SerialExecutor;
import no.torteno.tools.time.RealtimeSyncer;

import org.jspecify.annotations.Nullable;

/**
 * Loads and forwards ping data in the direction requested by playback.
 */
final class PingDispatcher implements Runnable {

    private final PlaybackPanel host;
    private final AsyncHandle handle = new AsyncHandle();
    private final PingNavigator source;
    private final FileSequence navigator;
    private final RealtimeSyncer syncer = new RealtimeSyncer();
    private final Direction direction;
    private final BlockingQueue<PingSelection> fetched = new ArrayBlockingQueue<>(5);
    private final BlockingQueue<PingSelection> ready = new ArrayBlockingQueue<>(5);

    private final Executor executor = new SerialExecutor(Exec.CACHED_THREAD_POOL);

    private boolean finished;
    private boolean ableToShow = true;
    private boolean done;
    private final Timer retryTimer = new Timer(0, event -> dispatchNext());
    private @Nullable SonarFile current;

    PingDispatcher(final PlaybackPanel host, final Direction direction, final SonarFile current) {
        this.host = host;
        this.source = host.getModel().getModel();
        this.navigator = source.getBoundingBox();
        this.direction = direction;
        this.current = current;
        retryTimer.setRepeats(false);
    }

    /**
     * Clearing the queues frees any thread blocked in put; the cancelled handle ends the loop in
     * run and makes dispatchNext ignore later calls.
     */
    void reset() {
        handle.cancel();
        fetched.clear();
        ready.clear();
    }

    @Override
    public void run() {
        final Runnable dispatchTask = () -> {
            final PingSelection result = fetched.poll();

            if (result == null) {
                return;
            }

            result.load();
            put(ready, result);
            scheduleDispatch();
        };

        while (!handle.isCancelled() && current != null) {
            PingSelection future = source.createDataSet(current);
            put(fetched, future);
            executor.execute(dispatchTask);
            current = navigator.getNeighbor(current, direction);
        }

        // Queued behind every load task on the serial executor, so finished is set only after the
        // last data set has reached ready.
        executor.execute(() -> {
            finished = true;
            scheduleDispatch();
        });
    }

    /**
     * On interrupt the element is dropped and the interrupt flag is restored for the caller.
     */
    private static <T> void put(final BlockingQueue<T> q, final T e) {
        try {
            q.put(e);
        } catch (final InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    private void scheduleDispatch() {
        SwingUtilities.invokeLater(this::dispatchNext);
    }

    private void dispatchNext() {
        // ableToShow is false between publishing a ping and the next Swing event turn, and a
        // running timer already has a retry pending; both checks keep a single dispatch chain
        // alive.
        if (done || !ableToShow || retryTimer.isRunning() || handle.isCancelled()) {
            return;
        }

        if (ready.isEmpty()) {
            if (finished) {
                done = true;
                host.stop();
            }

            return;
        }

        final PingSelection result = ready.peek();

        long pingTime = result.first().getTimeMillis();
        if (direction == Direction.BACKWARD) {
            // Negated for backward playback so that times still increase in playback order for the
            // syncer.
            pingTime = -pingTime;
        }

        int sleepTime = (int) syncer.getSleepTime(pingTime, host.getSpeed(), false);
        if (sleepTime > 0) {
            // Waits are capped at 500 ms; the ping stays queued and the timer calls back to
            // recheck it, e.g. after a speed change.
            sleepTime = Math.min(sleepTime, 500);
            retryTimer.setInitialDelay(sleepTime);
            retryTimer.start();
            return;
        }

        syncer.update(pingTime);
        ready.remove();
        host.getModel().setSelectedMap(result);
        ableToShow = false;
        SwingUtilities.invokeLater(() -> {
            ableToShow = true;
            dispatchNext();
        });
    }
}
