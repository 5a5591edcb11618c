/*
 * Smooths the linear Sv of each ping along the beam. createComputation builds one
 * VerticalConvolution from the kernel type and width, read once per computation. For each ping,
 * the computation copies every non-null power data with angles only and writes the smoothed Sv of
 * the original into the copy. It then replaces the ping's channel data with these copies.
 */
package no.torteno.korona.computation.convolution;

import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.ObjectParameter;
import no.torteno.tools.parameter.Unit;
import no.privenix.lsss.api.util.parameters.ValueConstraints;

/** Smooths the linear Sv of every channel along the beams with a kernel of a type and width. */
public final class SmootherModule extends SimplePingModule {
	/** The kernel types of {@link #createConvolutionKernel}. */
	public static final String[] KERNEL_TYPES = { "gaussian", "box", "triangle" };

	public final ObjectParameter<String> kernelType = new ObjectParameter<>(new Name("KernelType", "Kernel type"), "gaussian",
			KERNEL_TYPES, "Convolution kernel type");
	public final FloatParameter kernelWidth = new FloatParameter(new Name("KernelWidth", "Kernel width"), 1f, Unit.METER,
			ValueConstraints.gt(0f), "Convolution kernel width along the beam");

	/** The kernel of a type among {@link #KERNEL_TYPES} and a width (m). */
	public static ConvolutionKernel createConvolutionKernel(String type, float width) {
		// The check is needed because ConvolutionKernel treats any unrecognised type as a
		// triangle.
		if (!List.of(KERNEL_TYPES).contains(type)) {
			throw new IllegalArgumentException("Unknown kernel type " + type);
		}
		return new ConvolutionKernel(type, width);
	}

	@Override
	public List<? extends BaseParameter<?>> getParameters() {
		return List.of(active, comment, kernelType, kernelWidth);
	}

	@Override
	public SimplePingModuleComputation createComputation(ComputationContext context, PingSource source) {
		var convolution = new VerticalConvolution(createConvolutionKernel(kernelType.getValue(), kernelWidth.getFloatValue()));
		return new SimplePingModuleComputation(this, context, source) {
			@Override
			protected void processPing(Ping ping) {
				var smoothed = ping.getNonNullPowerDatas().map(p -> {
					var copy = p.makeCopyWithAnglesOnly();
					// The mask lets every sample in, so each output sample becomes the weighted
					// mean of its neighbours. The original Sv is only read, so every sample is
					// smoothed from unsmoothed values.
					convolution.doConvolution(p.getSampleDistance(), p.getSv(), copy.getSv(), i -> true);
					return copy;
				}).toList();
				// toList has already finished the smoothing, so the originals can be removed from
				// the ping that they were read from.
				ping.removeAll(ChannelData.class);
				ping.addAll(smoothed);
			}
		};
	}
}
