package no.torteno.promus.lsss.criteria;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.tools.ProgressHandler;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.concurrent.Exec;
import no.torteno.tools.listening.Listener;

/**
 * Runs a collection of ping indices through a read → process pipeline with
 * progress reporting.
 * <p>
 * Reading happens on one background task that fills a bounded queue, while
 * processing happens on the calling thread. Progress is reported via
 * {@link ProgressHandler}.
 */
public final class PipelineRunner {

  private final PingVisitor visitor;

  /**
   * @param visitor callback invoked on the calling thread for each ping,
   *               in the same order as the input indices.
   */
  public PipelineRunner(PingVisitor visitor) {
    this.visitor = visitor;
  }

  /**
   * Reads pings from the given index list and passes them to the visitor
   * one at a time on the calling thread.
   */
  public void run(List<PingIndex> indices, DataFileSet dataFileSet,
                  ProgressHandler progress, AsyncHandle handle) {
    BlockingQueue<Optional<Ping>> queue = new ArrayBlockingQueue<>(20);
    AtomicReference<RuntimeException> failure = new AtomicReference<>();

    Exec.CACHED_THREAD_POOL.execute(() -> {
      try {
        for (PingIndex index : indices) {
          Ping ping = dataFileSet.getPing(index);
          if (handle.isCancelled()) {
            queue.offer(Optional.of(ping)); // ensure consumer unblocks
            return;
          }
          ping.getPingData(); // force lazy load on the reader thread
          try {
            queue.put(Optional.of(ping));
          } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
          }
        }
      } catch (RuntimeException e) {
        failure.set(e);
        try {
          queue.put(Optional.empty());
        } catch (InterruptedException ie) {
          Thread.currentThread().interrupt();
        }
      }
    });

    Listener progressListener = progress.asCountingListener(indices.size());
    for (PingIndex index : indices) {
      if (handle.isCancelled()) {
        queue.clear();
        return;
      }
      Ping ping;
      try {
        Optional<Ping> read = queue.take();
        if (read.isEmpty()) {
          throw new IllegalStateException("Could not read ping", failure.get());
        }
        ping = read.get();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
      visitor.visit(ping, index, handle);
      progressListener.listen();
    }
  }
}
