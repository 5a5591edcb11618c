/*
 * Turns each ping into grid updates. It first scrolls the shared grid by the vessel distance since
 * the previous ping. It then splits the ping's channels into groups of ten and runs the abstract
 * processChannels for each group in parallel on the fork-join pool, together with the depth
 * datagrams of those channels. After all groups finish it fires the grid change notification,
 * which makes the renderer redraw. Creating a computation rebuilds and repaints the grid, so each
 * new computation starts from an empty display.
 */
package no.torteno.promus.beamgrid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.ping.ChannelDepthDatagram;
import no.torteno.tools.Utils;
import no.torteno.tools.concurrent.Exec;

import org.jspecify.annotations.Nullable;

public abstract class GridComputation extends SimplePingModuleComputation {

  private final AbstractGridVisualizer visualizer;
  protected final BeamGridPingItem promusData;
  private final int channelsPerBlock;
  /**
   * Null until the first ping, so the first ping never scrolls.
   */
  private @Nullable PingIndex lastPingIndex;

  protected GridComputation(AbstractGridVisualizer module, ComputationContext context, PingSource source) {
    super(module, context, source);
    this.visualizer = module;
    this.visualizer.grid.rebuild();
    this.visualizer.renderer.repaint();
    this.promusData = getRequiredConfigItem(BeamGridPingItem.class, "Not PROMUS data");
    this.channelsPerBlock = this.promusData.getBeamsPerRow();
  }

  protected int blockCount(int channels) {
    // Rounds up, e.g. 25 channels with 10 channels per block give 24 / 10 + 1 = 3 blocks.
    return (channels - 1) / channelsPerBlock + 1;
  }

  /**
   * Called concurrently for separate channel groups, all writing to the same grid; entries of the
   * channel list may be null.
   */
  protected abstract void processChannels(List<@Nullable ChannelData> channelDatas, List<ChannelDepthDatagram> depthDatas);

  @Override
  protected void processPing(Ping ping) {
    // Scroll the grid by the distance sailed since the previous ping
    if (this.lastPingIndex != null) {
      // The vessel distance is in nautical miles and is converted to metres before scrolling.
      float changeM = (float) Utils.nmiToMeter(ping.getVesselDistance() - this.lastPingIndex.getVesselDistance());
      this.visualizer.grid.scrollRows(changeM);
    }
    this.lastPingIndex = ping.getPingIndex();

    List<ChannelData> channels = Arrays.asList(ping.getChannelDatas());
    List<ChannelDepthDatagram> depthDatas = ping.getPingItems(ChannelDepthDatagram.class).toList();

    List<Future<?>> futures = new ArrayList<>();

    int partition = 10;

    for (int i = 0; i < channels.size(); i = Math.min(channels.size(), i + partition)) {
      int j = Math.min(channels.size(), i + partition);
      // Collect the depth datagrams of the channels in this partition
      List<ChannelDepthDatagram> partitionDepthDatas = new ArrayList<>();
      for (ChannelDepthDatagram d : depthDatas) {
        // Depth datagrams are matched by channel number in (i, j], so the channels at list
        // positions 0..9 pair with channel numbers 1..10.
        if (d.getChannel() <= j && d.getChannel() > i) {
          partitionDepthDatas.add(d);
        }
      }

      List<ChannelData> partitionChannels = channels.subList(i, j);
      // Each task gets its own sublist view and its own depth list, so the loop variables are not
      // shared between tasks.
      futures.add(Exec.FORK_JOIN_POOL.submit(() -> processChannels(partitionChannels, partitionDepthDatas)));
    }

    // Waiting for every task before notifying ensures the redraw sees the whole ping.
    futures.forEach(Utils::awaitFuture);

    this.visualizer.grid.notifyChanged();
  }
}
