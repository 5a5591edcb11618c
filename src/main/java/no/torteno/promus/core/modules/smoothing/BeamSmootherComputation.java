/*
 * Smooths Sv along each beam with a convolution kernel and leaves the blind zone untouched. The
 * constructor reads the required transducer config file for the blind-zone range. It builds a
 * VerticalConvolution from the module's kernel type and width. processPing then copies each
 * channel with its angles only, fills the copy's Sv from the convolution, and replaces all channel
 * data in the ping with these copies.
 */
package no.torteno.promus.core.modules.smoothing;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.computation.convolution.SmootherModule;
import no.torteno.korona.computation.convolution.VerticalConvolution;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.promus.config.PromusTransducerConfig;
import no.torteno.promus.config.PromusTransducerFileConfig;
import no.torteno.tools.xml.XmlUtils;
import lombok.SneakyThrows;

final class BeamSmootherComputation extends SimplePingModuleComputation {

    private final float offset;
    private final VerticalConvolution convolution;

    /**
     * Lets checked exceptions from reading the config file propagate without being declared.
     */
    @SneakyThrows
    BeamSmootherComputation(BeamSmootherModule module, ComputationContext context, PingSource source) {
        super(module, context, source);
        var configFile = module.getRequiredConfigFile(PromusTransducerFileConfig.name);
        var xml = XmlUtils.readDocument(configFile);
        var config = new PromusTransducerConfig(xml.getRootElement());
        offset = config.blindZone.getFloatValue();
        var k = SmootherModule.createConvolutionKernel(module.kernelType.getValue(), module.kernelWidth.getFloatValue());
        convolution = new VerticalConvolution(k);
    }

    @Override
    protected void processPing(Ping ping) {
        var items = ping.getNonNullPowerDatas()
                .map(p -> {
                    var sd = p.getSampleDistance();
                    // The blind-zone range is converted to the index of the sample that contains
                    // it; the predicate below compares against this index.
                    var start = p.rangeToContainingSampleIndex(offset);
                    var copy = p.makeCopyWithAnglesOnly();
                    // only samples beyond the blind zone are smoothed
                    convolution.doConvolution(sd, p.getSv(), copy.getSv(), i -> i > start);
                    return copy;
                }).toList();

        // The copies are collected before the ping is changed because the stream reads from that
        // same ping; all ChannelData items are removed, not only power data.
        ping.removeAll(ChannelData.class);
        ping.addAll(items);
    }

}
