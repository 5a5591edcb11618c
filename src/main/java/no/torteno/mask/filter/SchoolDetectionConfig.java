/*
 * Holds the user-editable settings for growing and rejecting schools and turns the threshold
 * settings into a SchoolFilter. The constructor ties the adaptive switch to which threshold fields
 * are enabled. getParameters gives a fixed order, with separator lines between groups.
 * createFilter reads the current values to pick between an adaptive filter and a fixed-range
 * filter.
 */
package no.torteno.mask.filter;

import java.util.Collection;
import java.util.List;

import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.tools.math.ArrayKernel;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.Configurable;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.ParameterCollection;
import no.torteno.tools.parameter.ParameterContainer;
import no.torteno.tools.parameter.SeparatorParameter;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.range.FloatRange;
import no.privenix.lsss.api.util.parameters.ValueConstraints;

/**
 * Parameters for growing and rejecting schools.
 */
public final class SchoolDetectionConfig extends Configurable implements ParameterContainer {

    /**
     * Size passed to ArrayKernel.createGaussian; the kernel is built once and shared by every
     * ThresholdFilter to smooth its per-ping profile.
     */
    public static final int GAUSSIAN_SIZE = 100;
    public static final ArrayKernel GAUSSIAN_KERNEL = ArrayKernel.createGaussian(GAUSSIAN_SIZE);

    /**
     * Selects both which filter createFilter returns and which of the threshold fields below are
     * enabled for editing.
     */
    public final BooleanParameter useAdaptiveThreshold = new BooleanParameter(
            new Name("UseAdaptiveThreshold", "Use adaptive threshold"),
            true
    );
    /**
     * Used only when the adaptive switch is on. ThresholdFilter adds it to the smoothed profile,
     * so 8 dB over a profile value of -60 dB gives a growth limit of -52 dB.
     */
    public final FloatParameter adaptiveThreshold = new FloatParameter(
            new Name("AdaptiveThreshold", "Adaptive threshold"),
            8, Unit.DB,
            "Min value for growing = range-dependent trend + Adaptive threshold"
    );
    /**
     * Together with maxValue, forms the FloatRange passed to RangeFilter when the adaptive switch
     * is off; the defaults span -45 to -20 dB.
     */
    public final FloatParameter minValue = new FloatParameter(
            new Name("MinValue", "Min value"),
            -45, Unit.DB,
            "Min value for growing"
    );
    public final FloatParameter maxValue = new FloatParameter(
            new Name("MaxValue", "Max value"),
            -20, Unit.DB,
            "Max value for growing"
    );
    public final IntParameter maxPingFromSeed = new IntParameter(
            new Name("MaxPingFromSeed", "Max ping from seed"),
            10, Unit.COUNT,
            ValueConstraints.gte(0),
            "Max pings from seed"
    );
    public final IntParameter maxMissingPings = new IntParameter(
            new Name("MaxMissingPings", "Max missing pings"),
            1, Unit.COUNT,
            ValueConstraints.gte(0),
            "Max number of consecutive pings where school can be missing"
    );
    /**
     * The separator lines are only listed in getParameters, where they split the parameters into
     * groups.
     */
    private final SeparatorParameter separatorTop = SeparatorParameter.line();
    public final FloatParameter minMaxDeltaSv = new FloatParameter(
            new Name("MinMaxDeltaSv", "Min max delta Sv"),
            2, Unit.DB,
            ValueConstraints.gte(0f),
            "Regions are rejected if for all samples Sv < min value for growing + Min max delta Sv"
    );
    public final FloatParameter minArea = new FloatParameter(
            new Name("MinArea", "Min area"),
            100, Unit.METER_2,
            "Regions are rejected if area < Min area"
    );
    public final FloatParameter maxArea = new FloatParameter(
            new Name("MaxArea", "Max area"),
            30_000, Unit.METER_2,
            "Regions are rejected if area > Max area"
    );
    public final FloatParameter maxAspectRatio = new FloatParameter(
            new Name("MaxAspectRatio", "Max aspect ratio"),
            10, Unit.DIMENSIONLESS,
            "Regions are rejected if size along ring / size along beam > Max aspect ratio"
    );
    private final SeparatorParameter separatorMiddle = SeparatorParameter.line();
    public final IntParameter minPingCount = new IntParameter(
            new Name("MinPingCount", "Min ping count"),
            7, Unit.COUNT,
            "Schools are rejected if they span less than min ping count number of pings"
    );
    private final SeparatorParameter separatorBottom = SeparatorParameter.line();
    public final FloatParameter diskRadius = new FloatParameter(
            new Name("DiskRadius", "Disk radius"),
            100, Unit.METER,
            ValueConstraints.gt(0f),
            "Radius used when creating school disk"
    );

    public SchoolDetectionConfig(final Name name) {
        super(name);

        // Keeps the two threshold modes exclusive: when the switch is true only adaptiveThreshold
        // is enabled, and when it is false only minValue and maxValue are.
        useAdaptiveThreshold.addListenerAndNotify(useAdaptive -> {
            adaptiveThreshold.setEnabled(useAdaptive);
            minValue.setEnabled(!useAdaptive);
            maxValue.setEnabled(!useAdaptive);
        });
    }

    @Override
    public List<? extends BaseParameter<?>> getParameters() {
        // Lists every parameter field and separator declared above, in declaration order; a new
        // field is returned only if it is added here too.
        return List.of(
                useAdaptiveThreshold,
                adaptiveThreshold,
                minValue,
                maxValue,
                maxPingFromSeed,
                maxMissingPings,
                separatorTop,
                minMaxDeltaSv,
                minArea,
                maxArea,
                maxAspectRatio,
                separatorMiddle,
                minPingCount,
                separatorBottom,
                diskRadius
        );
    }

    @Override
    public Collection<? extends Configurable> getSubConfigurables() {
        // Wraps this container in a new ParameterCollection on each call rather than returning a
        // stored one.
        return List.of(new ParameterCollection(this));
    }

    /**
     * Parameter values are read as primitives at call time, so a created filter keeps the settings
     * it was built with. Geometry is only used by the adaptive ThresholdFilter.
     */
    public SchoolFilter createFilter(final ProfosTransducerParameters geometry) {
        return useAdaptiveThreshold.getBooleanValue() ?
                new ThresholdFilter(adaptiveThreshold.getFloatValue(), geometry) :
                new RangeFilter(FloatRange.of(minValue.getFloatValue(), maxValue.getFloatValue()));
    }
}
