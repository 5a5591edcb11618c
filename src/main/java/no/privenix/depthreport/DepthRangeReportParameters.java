/*
 * Defines the settings of the depth range report, their defaults, constraints and the order
 * getParameters returns them in. Changing the depth range type hides the fields of the other type.
 * getRequiredConfigFileServiceNames declares the transducer ranges config that DepthRangeReport
 * reads, and createAccumulator builds that report only when the chosen channel exists in the file.
 */
package no.privenix.depthreport;

import java.util.List;
import java.util.Optional;

import no.torteno.korona.computation.offset.TransducerRangesFileService;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.MultiParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.ObjectParameter;
import no.torteno.tools.parameter.OptionalFloatParameter;
import no.torteno.tools.parameter.SeparatorParameter;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.parameter.ValueConverters;
import no.torteno.tools.parameter.ValueParameter;
import no.privenix.remote.analysis.AnalysisAccumulator;
import no.privenix.remote.analysis.PingAnalysisModule;
import no.privenix.lsss.api.util.parameters.ValueConstraints;

import org.jspecify.annotations.Nullable;

public final class DepthRangeReportParameters extends PingAnalysisModule
{
    /**
     * 1-based channel number; createAccumulator checks it against the transducer count.
     */
    public final IntParameter channel = new IntParameter(new Name("Channel"), 1, Unit.NONE, ValueConstraints.gte(1));

    public final BooleanParameter includeParameterComment = new BooleanParameter(new Name("ParameterComment", "Parameter comment"),
            false, "Add comment with parameters");

    private final SeparatorParameter firstSeparator = SeparatorParameter.line();

    /**
     * Number of pings summarized into each output row.
     */
    public final IntParameter pingCount = new IntParameter(new Name("PingCount", "Ping count"), 10, Unit.COUNT, ValueConstraints.gte(1));

    public final ObjectParameter<DepthRangeType> depthRangeType = new ObjectParameter<>(new Name("DepthRangeType", "Depth range type"),
            DepthRangeType.MANUAL, DepthRangeType.values());

    /**
     * The validator returns null when the value is valid and a message otherwise; values are taken
     * as min/max pairs, so the default 10, 20 makes one range.
     */
    public final ValueParameter<List<Float>> depthRanges = new ValueParameter<>(new Name("DepthRanges", "Depth ranges"),
            List.of(10f, 20f),
            Unit.METER,
            v -> v.size() % 2 == 0 ? null : "Must be an even number of values",
            ValueConverters.csvList(ValueConverters.FLOAT),
            "Comma-separated list of min and max depths");

    public final FloatParameter depthRangeStart = new FloatParameter(new Name("DepthRangeStart", "Depth range start"), 0, Unit.METER);
    /**
     * Must be positive so each regular range has width; its typed text also sets the decimals of
     * the range labels.
     */
    public final FloatParameter depthRangeSize = new FloatParameter(new Name("DepthRangeSize", "Depth range size"),
            10, Unit.METER, ValueConstraints.gt(0f));
    public final IntParameter depthRangeCount = new IntParameter(new Name("DepthRangeCount", "Depth range count"), 10, Unit.COUNT,
            ValueConstraints.gt(0));

    private final SeparatorParameter secondSeparator = SeparatorParameter.line();

    public final MultiParameter<BooleanParameter> bottomGroup = new MultiParameter<>(new Name("Bottom"));
    /**
     * The three bottom flags each add one column per row; all are off by default.
     */
    final BooleanParameter bottomMin = bottomGroup.addParameter(new BooleanParameter(new Name("Min"), false));
    final BooleanParameter bottomMax = bottomGroup.addParameter(new BooleanParameter(new Name("Max"), false));
    final BooleanParameter bottomMean = bottomGroup.addParameter(new BooleanParameter(new Name("Mean"), false));
    public final IntParameter bottomDecimalPlaces = new IntParameter(new Name("BottomDecimalPlaces", "Bottom decimal places"), 1,
            Unit.COUNT, ValueConstraints.gte(0));

    private final SeparatorParameter thirdSeparator = SeparatorParameter.line();

    public final MultiParameter<BooleanParameter> svGroup = new MultiParameter<>(new Name("Sv"));
    final BooleanParameter svMin = svGroup.addParameter(new BooleanParameter(new Name("Min"), false));
    final BooleanParameter svMax = svGroup.addParameter(new BooleanParameter(new Name("Max"), false));
    /**
     * Only the Sv mean column is on by default.
     */
    final BooleanParameter svMean = svGroup.addParameter(new BooleanParameter(new Name("Mean"), true));
    /**
     * Applies to every Sv cell; zero is allowed.
     */
    public final IntParameter svDecimalPlaces = new IntParameter(new Name("SvDecimalPlaces", "Sv decimal places"), 0,
            Unit.COUNT, ValueConstraints.gte(0));
    /**
     * Empty by default, meaning no range is hidden for a low mean.
     */
    public final OptionalFloatParameter svMeanThreshold = new OptionalFloatParameter(new Name("SvMeanThreshold", "Sv mean threshold"),
            Optional.empty(), Unit.DB);

    public DepthRangeReportParameters()
    {
        // Shows the list of pairs for MANUAL and the start, size and count fields for REGULAR.
        depthRangeType.addListenerAndNotify(t -> {
            depthRanges.setVisible(t == DepthRangeType.MANUAL);
            depthRangeStart.setVisible(t == DepthRangeType.REGULAR);
            depthRangeSize.setVisible(t == DepthRangeType.REGULAR);
            depthRangeCount.setVisible(t == DepthRangeType.REGULAR);
        });
    }

    @Override
    public List<? extends BaseParameter<?>> getParameters()
    {
        // Separators are returned between the channel, depth range, bottom and Sv groups.
        return List.of(active, comment, nameParameter, channel, includeParameterComment, firstSeparator, pingCount,
                depthRangeType, depthRanges, depthRangeStart, depthRangeSize, depthRangeCount, secondSeparator,
                bottomGroup, bottomDecimalPlaces, thirdSeparator,
                svGroup, svDecimalPlaces, svMeanThreshold);
    }

    @Override
    public List<Name> getRequiredConfigFileServiceNames()
    {
        // DepthRangeReport's constructor reads this config file to find the blind zone.
        return List.of(TransducerRangesFileService.NAME);
    }

    @Override
    public @Nullable AnalysisAccumulator createAccumulator(PingConfiguration config)
    {
        // Returns null for a file without this channel, which also keeps the constructor's
        // transducer lookup within the list.
        if (channel.getIntValue() > config.getRawFileConfiguration().getTransducerCount())
        {
            return null;
        }
        return new DepthRangeReport(this, config);
    }
}
