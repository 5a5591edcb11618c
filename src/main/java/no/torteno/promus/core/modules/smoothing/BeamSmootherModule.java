/*
 * Configures the kernel type and width for smoothing along beams and declares the transducer
 * config file as required. createComputation builds a BeamSmootherComputation, which reads these
 * values once, in its constructor.
 */
package no.torteno.promus.core.modules.smoothing;

import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.computation.convolution.SmootherModule;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.promus.config.PromusTransducerFileConfig;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.ObjectParameter;
import no.torteno.tools.parameter.Unit;
import no.privenix.lsss.api.util.parameters.ValueConstraints;

public final class BeamSmootherModule extends SimplePingModule {

    /**
     * Choices are limited to SmootherModule.KERNEL_TYPES; the default is gaussian.
     */
    public final ObjectParameter<String> kernelType = new ObjectParameter<>(new Name(
            "BeamKernelType", "Beam kernel type"), "gaussian",
            SmootherModule.KERNEL_TYPES, "Convolution kernel type");
    /**
     * Must be strictly greater than 0 and is given in metres; the default is 0.5.
     */
    public final FloatParameter kernelWidth = new FloatParameter(new Name("BeamKernelWidth",
            "Beam kernel width"), 0.5f, Unit.METER, ValueConstraints.gt(0.0f), "Convolution kernel width in beam direction");

    @Override
    public List<? extends BaseParameter<?>> getParameters() {
        return List.of(active, comment, kernelType, kernelWidth);
    }

    @Override
    public List<Name> getRequiredConfigFileServiceNames() {
        // The computation loads the file by this same name in its constructor.
        return List.of(PromusTransducerFileConfig.name);
    }

    @Override
    public SimplePingModuleComputation createComputation(ComputationContext context, PingSource source) {
        return new BeamSmootherComputation(this, context, source);
    }

}
