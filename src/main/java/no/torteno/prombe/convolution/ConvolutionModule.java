/*
 * Defines the user-facing settings of the vertical convolution step and creates one
 * ConvolutionComputation for each context and ping source. The computation reads the
 * package-private parameter fields directly: the kernel type and width build the kernel, and the
 * two mask flags set the sample window. The module declares the transducer config service as
 * required, and the computation then loads that file when it is built.
 */
package no.torteno.prombe.convolution;

import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ConcurrentPingModule;
import no.torteno.korona.computation.ConcurrentPingModuleComputation;
import no.torteno.korona.computation.convolution.SmootherModule;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.prombe.config.TransducerConfigService;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.ObjectParameter;
import no.torteno.tools.parameter.Unit;
import no.privenix.lsss.api.util.parameters.ValueConstraints;

public final class ConvolutionModule extends ConcurrentPingModule {

    final ObjectParameter<String> kernelType = new ObjectParameter<>(
            new Name("BeamKernelType", "Beam kernel type"),
            "gaussian",
            SmootherModule.KERNEL_TYPES,
            "Convolution kernel type");

    /**
     * Kernel width in meters along the beam; it must be greater than zero, with a default of 0.5.
     */
    final FloatParameter beamKernelWidth = new FloatParameter(
            new Name("BeamKernelWidth", "Beam kernel width"),
            0.5f,
            Unit.METER,
            ValueConstraints.gt(0.0f),
            "Convolution kernel width in beam direction");

    final BooleanParameter maskPelagic = new BooleanParameter(
            new Name("MaskPelagic", "Mask pelagic"),
            false,
            "Exclude samples above bottom");

    /**
     * With the defaults (pelagic off, bottom on), the samples kept lie between the blind zone and
     * the bottom.
     */
    final BooleanParameter maskBottom = new BooleanParameter(
            new Name("MaskBottom", "Mask bottom"),
            true,
            "Exclude samples below bottom");

    @Override
    public List<? extends BaseParameter<?>> getParameters() {
        // The inherited active and comment parameters are listed first, ahead of the four
        // convolution settings.
        return List.of(active, comment, kernelType, beamKernelWidth, maskPelagic, maskBottom);
    }
    
    @Override
    public List<Name> getRequiredConfigFileServiceNames() {
        return List.of(TransducerConfigService.NAME);
    }

    @Override
    public ConcurrentPingModuleComputation createComputation(ComputationContext context, PingSource source) {
        // Each call builds a new computation, which reads the transducer config file again.
        return new ConvolutionComputation(this, context, source);
    }
}
