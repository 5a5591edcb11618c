/*
 * Grows schools from a list of seed pings. A background task loads the seed pings in order into a
 * bounded queue, while the calling thread scans the allowed samples of every beam and flood-fills
 * from each one that passes the grow filter. Each filled region is registered with the
 * existing-school filter, turned into a School, computed, and checked against every criterion.
 * Regions that fail go to the reject handler; accepted ones are buffered and handed to the
 * transducer registry about once per second and once at the end. The listener fires for each
 * accepted school.
 */
package no.torteno.prombe.lsss.engine.grow;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.prombe.lsss.engine.school.filter.BottomDistanceFilter;
import no.torteno.prombe.lsss.engine.school.filter.ExcludedPingFilter;
import no.torteno.prombe.lsss.engine.school.filter.ExistingSchoolFilter;
import no.torteno.prombe.lsss.engine.school.filter.PingFilter;
import no.torteno.prombe.lsss.engine.school.filter.PointFilter;
import no.torteno.prombe.lsss.engine.school.filter.criterion.Criterion;
import no.torteno.tools.ProgressHandler;
import no.torteno.tools.Utils;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.concurrent.Exec;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.range.FloatRange;
import no.torteno.tools.time.Stopwatch;

public final class SchoolGrower {

    private final PrombeEngine engine;
    /**
     * Accepted schools not yet handed to the registry, emptied by flush.
     */
    private final List<School> schools = new ArrayList<>();
    /**
     * Measures the time since the last flush, or since construction if nothing has been flushed
     * yet.
     */
    private final Stopwatch stopwatch = Stopwatch.createStarted();

    private Listener listener = Listener.doNothing();
    private Consumer<Criterion> rejectHandler = Utils.emptyConsumer();

    public SchoolGrower(PrombeEngine engine) {
        this.engine = engine;
    }

    public SchoolGrower listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public SchoolGrower onRejected(Consumer<Criterion> rejectHandler) {
        this.rejectHandler = rejectHandler;
        return this;
    }

    public void grow(List<PingIndex> seeds, ProgressHandler progressHandler, AsyncHandle handle) {

        DataFileSet file = engine.getPingData().getDataFileSet();

        // Capacity 20 limits how far the loader runs ahead. An empty Optional tells the consumer
        // that loading failed.
        BlockingQueue<Optional<Ping>> fetchedPings = new ArrayBlockingQueue<>(20);
        AtomicReference<RuntimeException> failure = new AtomicReference<>();

        // by having separate I/O thread, the current thread can do all the CPU work necessary
        Exec.CACHED_THREAD_POOL.execute(() -> {
            try {
                for (PingIndex seed : seeds) {
                    Ping ping = file.getPing(seed);

                    if (handle.isCancelled()) {
                        // offer does not block, so the loader cannot hang on a full queue after
                        // cancellation. The consumer clears the queue and stops once it sees the
                        // cancellation.
                        fetchedPings.offer(Optional.of(ping)); // exception to blocking nature of queue
                        return;
                    }

                    // Loads the ping data on this thread so the consumer does not wait on I/O.
                    ping.getPingData(); // to preload data

                    try {
                        fetchedPings.put(Optional.of(ping));
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            } catch (RuntimeException ex) {
                // The exception is stored before the empty marker is queued, so the consumer can
                // attach it as the cause when it takes the marker.
                failure.set(ex);
                try {
                    fetchedPings.put(Optional.empty());
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }
            }
        });

        List<Criterion> criteria = engine.getResultFactory().criteria();
        ExistingSchoolFilter existingSchoolFilter = new ExistingSchoolFilter(engine.getTransducerRegistry());
        ExcludedPingFilter excludedPings = new ExcludedPingFilter(engine.getPingData());
        PointFilter growFilter = engine.getResultFactory().createScope(engine, existingSchoolFilter);

        Listener progress = progressHandler.asCountingListener(seeds.size());
        // One take per seed, so fetched pings pair with seeds in the same order the loader read
        // them.
        for (PingIndex seed : seeds) {

            if (handle.isCancelled()) {
                // Clearing frees room, so a loader blocked in put can continue and then see the
                // cancellation.
                fetchedPings.clear();
                return;
            }

            Ping ping;
            try {
                Optional<Ping> fetched = fetchedPings.take();
                if (fetched.isEmpty()) {
                    // The loader's stored exception becomes the cause, so the loading failure
                    // reaches the caller.
                    throw new IllegalStateException("Could not fetch ping", failure.get());
                }
                ping = fetched.get();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return;
            }

            PingFilter pingFilter = engine.getResultFactory().createPingFilter(seed, excludedPings);
            SteeringPingItem beamAngles = ping.getPingConfiguration().getConfigurationItem(SteeringPingItem.class);
            if (beamAngles == null) {
                // Pings without a steering item are skipped entirely, including the progress step
                // and the flush check below.
                continue;
            }

            Optional<Float> minBottomRange = BottomDistanceFilter.minBottomRange(ping);
            for (int beam = 1; beam <= beamAngles.getBeamCount(); beam++) {
                PowerData channel = ping.getPowerData(beam);
                if (channel == null) {
                    continue;
                }

                // The scan runs from the blind zone out to the channel's maximum range. When a
                // minimum bottom range exists, the window is also cut to between bottom minus the
                // max distance and bottom minus the min distance.
                float minRange = engine.getTransferConfig().blindZone.getFloatValue();
                float maxRange = channel.getMaxRange();

                if (minBottomRange.isPresent()) {
                    FloatRange distanceToMinBottomRange = engine.getResultFactory().distToMinBottomRange.getValue();
                    minRange = Math.max(minRange, minBottomRange.get() - distanceToMinBottomRange.max());
                    maxRange = Math.min(maxRange, minBottomRange.get() - distanceToMinBottomRange.min());
                }

                // ceil and floor keep only whole samples inside the window, and the clamp limits
                // both ends to 0 through count. For example, 10.3 and 500.7 give samples 11
                // through 499, because the loop stops before to.
                int start = (int) Math.ceil(channel.rangeToSampleIndexAsFloat(minRange));
                int end = (int) Math.floor(channel.rangeToSampleIndexAsFloat(maxRange));
                int from = Math.clamp(start, 0, channel.getCount());
                int to = Math.clamp(end, 0, channel.getCount());

                for (int sampleIndex = from; sampleIndex < to; sampleIndex++) {

                    ChannelSample startSample = new ChannelSample(beam, sampleIndex);
                    // Samples the grow filter rejects would give an empty fill, so they are
                    // skipped before a FloodFill is built.
                    if (!growFilter.canGoTo(ping, channel, startSample, null)) {
                        continue;
                    }

                    // Each start sample gets a fresh FloodFill with its own masks. Regions found
                    // earlier affect later fills only through existingSchoolFilter, which
                    // growFilter includes.
                    FloodFill floodFill = new FloodFill(file, pingFilter, growFilter);
                    floodFill.add(seed, startSample)
                            .finish(handle)
                            .ifPresent(school -> {
                                // The region is registered before the criteria run, so even a
                                // rejected region is excluded from later fills.
                                existingSchoolFilter.addSchools(school);

                                long schoolId = engine.getWorkFileManager().getWorkData().nextId();
                                School preView = new School(schoolId, seed.getNTDate(), school, engine.getResultFactory(), engine.getPingData().getDataManager2());
                                engine.getTransducerRegistry().getContext().compute(preView, false);

                                for (Criterion criterion : criteria) {
                                    if (!criterion.check(preView, file, null)) {
                                        rejectHandler.accept(criterion);
                                        // Stops at the first failing criterion: the school is
                                        // dropped and only that criterion is reported.
                                        return;
                                    }
                                }

                                schools.add(preView);
                                listener.listen();
                            });
                }
            }

            progress.listen();

            // Flushes at most once per ping, and only when more than a second has passed since the
            // last flush.
            if (stopwatch.seconds() > 1) {
                flush();
            }
        }

        // Hands over any schools still buffered when all seeds are done.
        flush();
    }

    private void flush() {
        if (schools.isEmpty()) {
            return;
        }

        // The buffer is cleared after the hand-over, and the stopwatch restarts the one-second
        // interval.
        engine.getTransducerRegistry().addSchools(schools);
        schools.clear();
        stopwatch.restart();
    }
}
