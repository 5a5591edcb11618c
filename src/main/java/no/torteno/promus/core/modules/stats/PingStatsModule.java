/*
 * Defines the settings of the ping statistics step. When plot parameters are wanted, it registers
 * three plot parameters on the source's ping configuration before creating PingStatsComputation,
 * which writes each ping's values under the same names. The optional maxima define a bad ping, and
 * an empty one sets no limit. The two action switches act independently: excluding collects the
 * ping's time for a table on the last ping, while deleting removes its channel data.
 */
package no.torteno.promus.core.modules.stats;

import java.util.List;
import java.util.Optional;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.GeneralPingModule;
import no.torteno.korona.computation.GeneralPingModuleComputation;
import no.torteno.korona.data.datagrams.subdatagrams.plot.PlotParameterUtils;
import no.torteno.korona.data.datagrams.subdatagrams.plot.pojo.PlotParameterConfig;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.HeaderParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.OptionalFloatParameter;
import no.torteno.tools.parameter.OptionalIntParameter;
import no.torteno.tools.parameter.Unit;

public final class PingStatsModule extends GeneralPingModule {

    /**
     * The same Name both declares the plot parameter in the configuration and stores each ping's
     * value.
     */
    public static final Name sampleCountName = new Name("promusSampleCount", "PROMUS: Sample count");
    static final Name averageSvName = new Name("promusAverageSv", "PROMUS: Sv average");
    static final Name volumeName = new Name("promusVolume", "PROMUS: Volume");

    /**
     * Converted to linear Sv once per ping, and samples at or above it are counted.
     */
    public final FloatParameter svThreshold = new FloatParameter(new Name("SvThreshold", "Sv threshold"),
            -82.0f, Unit.DB, "Compute parameters using only samples with at least this Sv value");
    /**
     * Read when the computation is created, to declare the plot parameters, and again on each
     * ping, to write them.
     */
    public final BooleanParameter writePlotParameters = new BooleanParameter(new Name("WritePlotParameters", "Write plot parameters"),
            true, "Write computed parameters as plot parameters");

    private final HeaderParameter thresholdsHeader = new HeaderParameter("Thresholds defining bad pings");
    /**
     * Compared with the count of above-threshold samples, so a count equal to the limit is not
     * flagged.
     */
    public final OptionalIntParameter maxSampleCount = new OptionalIntParameter(new Name("MaxSampleCount", "Max sample count"),
            Optional.empty(), Unit.COUNT, "Exclude/delete pings with more samples");
    public final OptionalFloatParameter maxSvAverage = new OptionalFloatParameter(new Name("MaxSvAverage", "Max Sv average"),
            Optional.empty(), Unit.DB, "Exclude/delete pings with larger average Sv");
    /**
     * Compared with the ping's summed volume estimate.
     */
    public final OptionalFloatParameter maxVolume = new OptionalFloatParameter(new Name("MaxVolume", "Max volume"),
            Optional.empty(), Unit.METER_3, "Exclude/delete pings with larger volume");

    /**
     * Header entries only appear in the parameter list, where they group the settings that follow.
     */
    private final HeaderParameter actionsHeader = new HeaderParameter("Actions for bad pings");
    public final BooleanParameter excludePings = new BooleanParameter(new Name("ExcludePings", "Exclude pings"),
            false, "Mark bad pings as excluded");
    public final BooleanParameter deletePings = new BooleanParameter(new Name("DeletePings", "Delete pings"),
            false, "Delete sample data on bad pings");

    @Override
    public List<? extends BaseParameter<?>> getParameters() {
        return List.of(active, comment, svThreshold,
                writePlotParameters,
                thresholdsHeader, maxSampleCount, maxSvAverage, maxVolume,
                actionsHeader, excludePings, deletePings);
    }

    @Override
    public GeneralPingModuleComputation createComputation(ComputationContext context, PingSource source) {

        var pingConfiguration = source.getPingConfiguration();
        if (writePlotParameters.getBooleanValue()) {
            // Declares each parameter with its unit: a count, dB and cubic metres.
            PlotParameterUtils.getOrCreateConfigSubDatagram(pingConfiguration)
                    .addConfig(new PlotParameterConfig(sampleCountName, Unit.COUNT, false))
                    .addConfig(new PlotParameterConfig(averageSvName, Unit.DB, false))
                    .addConfig(new PlotParameterConfig(volumeName, Unit.METER_3, false));
        }

        return new PingStatsComputation(this, context, source);
    }

}
