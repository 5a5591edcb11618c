package no.torteno.promus.lsss.grid;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RecursiveAction;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.promus.display.PingBeamMask;
import no.torteno.tools.math.linalg.TRS;

/**
 * Splits one ping into one sub-task per channel with a non-empty mask.
 */
final class PingTask extends RecursiveAction {

  private final PingBeamMask source;
  private final SampleTask owner;

  PingTask(SampleTask owner, final PingBeamMask source ) {
    this.source = source;
    this.owner = owner;
  }

  @Override
  protected void compute() {
    // Checked before the ping lookup. ChannelTask checks again before adding samples.
    if (owner.handle.isCancelled()) {
      return;
    }

    // Fetch the ping
    Ping ping = this.owner.mask.getPingAtNtDate( source.getNtDate() );
    // Masks whose ping cannot be found add nothing.
    if ( null == ping ) {
      // No ping for this entry.
      return;
    }

    // One world transform per ping, shared by all its channel tasks.
    TRS trs = this.owner.grid.settings.computeWorldTransform(ping);

    // Split up into manageable blocks
    List<ChannelTask> childTasks = new ArrayList<>();
    for ( ChannelData channelData : ping.getChannelDatas() ) {
      if ( null == channelData ) {
        continue;
      }
      PowerData power = channelData.getPowerData();
      // Get the mask for this channel
      BeamMask mask = source.peekBeamMask(power.getChannel());
      // If no data to process ...
      if ( mask.isEmpty() ) {
        // Nothing in this channel.
        continue;
      }

      // Add sub-task to traverse into
      childTasks.add( new ChannelTask(owner, trs, mask, power ) );
    }
    // Forks the channel tasks and waits for all of them, so this ping is done only when all its
    // samples are added.
    invokeAll( childTasks );

  }
}
