/*
 * Smooths each ping's power samples vertically with a kernel chosen in the module's parameters,
 * keeping only samples inside a range window, and puts the smoothed copies in place of the ping's
 * channel data. The constructor reads the blind-zone range from the required transducer config
 * file and builds one VerticalConvolution, which every later processPing call reuses. For each
 * power item, processPing works out a lower and an upper sample index from the blind zone, the
 * bottom range and the two mask options, then convolves into a fresh copy.
 */
package no.torteno.prombe.convolution;

import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ConcurrentPingModuleComputation;
import no.torteno.korona.computation.convolution.SmootherModule;
import no.torteno.korona.computation.convolution.VerticalConvolution;
import no.torteno.korona.data.datagrams.subdatagrams.range.BottomRangesSubDatagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.prombe.config.TransducerConfigService;
import no.torteno.prombe.config.TransducerSettings;
import no.torteno.tools.xml.XmlUtils;

import lombok.SneakyThrows;

final class ConvolutionComputation extends ConcurrentPingModuleComputation {

    private final ConvolutionModule module;
    /**
     * Blind-zone range from the transducer settings, turned into a sample index per channel in
     * processPing.
     */
    private final float configuredRange;
    private final VerticalConvolution convolution;

    @SneakyThrows
    ConvolutionComputation(ConvolutionModule convolutionModule, final ComputationContext context, final PingSource source) {
        super(convolutionModule, context, source);
        module = convolutionModule;
        Path configFile = module.getRequiredConfigFile(TransducerConfigService.NAME);
        TransducerSettings transducerSettings = new TransducerSettings(XmlUtils.readDocument(configFile).getRootElement());
        configuredRange = transducerSettings.blindZone.getFloatValue();
        convolution = new VerticalConvolution(
                SmootherModule.createConvolutionKernel(convolutionModule.kernelType.getValue(),
                convolutionModule.beamKernelWidth.getFloatValue()));
    }

    @Override
    protected void processPing(Ping ping) {
        BottomRangesSubDatagram pingItem = ping.getPingItem(BottomRangesSubDatagram.class);
        List<PowerData> maskedPowers = ping.getNonNullPowerDatas()
                .map(pd -> {
                    float sampleDistance = pd.getSampleDistance();
                    // Always mask limit by configured range to disregard all samples above
                    int configuredMaskLimit = pd.rangeToContainingSampleIndex(configuredRange);
                    // Channels are counted from 1, hence the minus one when indexing
                    // channelRanges; with no bottom-range item the limit is Integer.MAX_VALUE, so
                    // the bottom has no effect.
                    int bottomRangeLimit = pingItem != null
                            ? pd.rangeToContainingSampleIndex(pingItem.getChannelRanges()[pd.getChannel() - 1]) : Integer.MAX_VALUE;
                    // Discard data above/below bottom dependent on user options
                    int maskLowerIndex = module.maskPelagic.getBooleanValue() ? bottomRangeLimit : configuredMaskLimit;
                    int maskUpperIndex = module.maskBottom.getBooleanValue() ? bottomRangeLimit : Integer.MAX_VALUE;
                    // The copy receives the smoothed Sv, while the original pd supplies the input
                    // values.
                    PowerData powerData = pd.makeCopyWithAnglesOnly();
                    convolution.doConvolution(sampleDistance, pd.getSv(), powerData.getSv(), sn -> {
                        // Both bounds are exclusive: with a lower index of 10 and an upper index
                        // of 200, only samples 11 to 199 pass.
                        return sn > maskLowerIndex && sn < maskUpperIndex;
                    });
                    return powerData;
                })
                .toList();
        // Replace the primary channel data with new data
        ping.removeAll(ChannelData.class);
        ping.addAll(maskedPowers);
    }
}
