package no.torteno.promus.lsss.criteria;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.tools.concurrent.AsyncHandle;

/** Callback invoked once per ping by {@link PipelineRunner}. */
public interface PingVisitor {
  /**
   * Called on the runner's calling thread, in input index order.
   */
  void visit(Ping ping, PingIndex index, AsyncHandle handle);
}
