/*
 * Holds the list of channels to duplicate and creates a ChannelCopyComputation for each source.
 * The computation reads the list only once, in its constructor. The default list is empty, so
 * nothing is copied until channels are set.
 */
package no.torteno.promus.core.modules.pingfilter;

import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ConcurrentPingModule;
import no.torteno.korona.computation.ConcurrentPingModuleComputation;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.IntCsvListParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;
import no.privenix.lsss.api.util.parameters.ValueConstraints;

public final class ChannelCopyModule extends ConcurrentPingModule {

    /**
     * Each number must be at least 1; numbers above a source's transducer count are dropped by the
     * computation rather than rejected.
     */
    final IntCsvListParameter channelsToCopy = new IntCsvListParameter(new Name(
            "ChannelsToCopy", "Channels to copy"), List.of(), Unit.NONE,
            ValueConstraints.gte(1), "Comma-separated list of channels to copy");

    @Override
    public List<? extends BaseParameter<?>> getParameters() {
        return List.of(active, comment, channelsToCopy);
    }

    @Override
    public ConcurrentPingModuleComputation createComputation(ComputationContext context, PingSource source) {
        return new ChannelCopyComputation(this, context, source);
    }

}
