package no.torteno.promus.lsss.criteria;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComponent;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.promus.ping.ChannelDepthDatagram;
import no.torteno.promus.lsss.morphology.SchoolCache;
import no.torteno.promus.lsss.engine.options.EngineOptions;
import no.torteno.tools.Utils;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BaseValueParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.Configurable;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.HeaderParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.LongParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.ParameterCollection;
import no.torteno.tools.parameter.ParameterContainer;
import no.torteno.tools.parameter.ParameterUtils;
import no.torteno.tools.parameter.RangeParameter;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.parameter.gui.ParameterEditor;
import no.torteno.tools.range.FloatRange;
import no.privenix.lsss.api.util.parameters.ValueConstraints;

import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * Contains all parameters used for growing, filtering and accepting schools
 */
public final class GrowParameters extends Configurable implements ParameterContainer {

    /** XML name for the grow parameter container. */
    public static final String GROW_PARAMETERS_NAME = "growParameters";
    /**
     * Seed fields of a single leaf; hidden in the GUI and left at 0 in shared parameter sets.
     */
    public final LongParameter ntDate = new LongParameter(new Name("mNTDate"), 0L, Unit.NONE, "NTDate");
    public final IntParameter channelNo = new IntParameter(new Name("mChannelNo"), 0, Unit.NONE, "ChannelNo");
    public final IntParameter sampleIndex = new IntParameter(new Name("mSampleIndex"), 0, Unit.NONE, "SampleIndex");

    /* Criteria for growing school */
    private final HeaderParameter growCriteriaHeader = new HeaderParameter("Criteria for growing school");

    /**
     * Constrained to 0 to 1000 pings.
     */
    public final IntParameter maxPingsFromSeed = new IntParameter(new Name("MaxPingFromSeed", "Max pings from seed"), 40, Unit.COUNT,
            ValueConstraints.gteLte(0, 1000), "Max pings from seed");

    /**
     * Tolerance for growing past gaps of consecutive pings without school.
     */
    public final IntParameter maxMissingPings = new IntParameter(new Name("MaxMissingPings", "Max missing pings"), 2, Unit.COUNT,
            ValueConstraints.gte(0), "Max number of consecutive pings where school can be missing");

    /** Min/max Sv that is included when growing a school */
    public final RangeParameter svRange = new RangeParameter(new Name("Sv"), -58f,
            -33f, Unit.DB, "Min/max Sv for growing");

    /**
     * Only toggles visibility of the three fan corrections; isSvInRangeForFan applies the
     * corrections whatever this is set to.
     */
    public final BooleanParameter svAdjustmentsEnabled = new BooleanParameter(new Name("SvDetails", "Set Sv adjustments"), false,
            "Settings for adjusting min/max Sv criteria for growing for the uppermost fans");

    /** Correction to min/max Sv for the uppermost fan (closest to the surface) */
    public final FloatParameter fan1Correction = new FloatParameter(new Name("Fan1Correction", "Correction for uppermost fan"),
            0f, Unit.DB, "Min/max Sv criteria correction for uppermost fan (closest to the surface)");
    /** Correction to min/max Sv for the second uppermost fan */
    public final FloatParameter fan2Correction = new FloatParameter(new Name("Fan2Correction", "Correction for second uppermost fan"),
            0f, Unit.DB, "Min/max Sv criteria correction for second uppermost fan");
    /** Correction to min/max Sv for the third uppermost fan */
    public final FloatParameter fan3Correction = new FloatParameter(new Name("Fan3Correction", "Correction for third uppermost fan"),
            0f, Unit.DB, "Min/max Sv criteria correction for third uppermost fan");


    /** Min/max range for growing */
    public final RangeParameter growingRange = new RangeParameter(new Name("Range"), 10f,
            1000f, Unit.METER, "Min/max range for growing");

    /**
     * Use the min depth limit of {@link GrowParameters#depthRange} while growing. If this is disabled,
     * the per-ping min depth limit that can be edited in the phantom echogram is used instead.
     */
    public final BooleanParameter useMinDepthLimit = new BooleanParameter(new Name("UseMinDepthLimit", "Use min depth limit (if checked)"),
            true, "Otherwise use min depth limit per ping that can be edited in the phantom echogram");

    /**
     * Use the max depth limit of {@link GrowParameters#depthRange} while growing. If this is disabled,
     * the per-ping max depth limit that can be edited in the phantom echogram is used instead.
     *
     * @see GrowParameters#depthRange
     */
    public final BooleanParameter useMaxDepthLimits = new BooleanParameter(new Name("UseMaxDepthLimits", "Use max depth limit (if checked)"),
            true, "Otherwise use max depth limit per ping that can be edited in the phantom echogram");

    /** Min/max depth for growing */
    public final RangeParameter depthRange = new RangeParameter(new Name("Depth"), 0f,
            200f, Unit.METER, "Min/max depth for growing");

    /**
     * Grow above detected depth, if detected depth is available.
     */
    public final BooleanParameter growAboveDetectedDepth = new BooleanParameter(new Name("GrowAboveDetectedDepth", "Grow above detected depth"),
            false, "Grow above detected depth (if detected depth is available)");

    /**
     * Range for horizontal fan numbers when growing.
     */
    public final RangeParameter horizontalFan = new RangeParameter(new Name("HorizontalFan", "Horizontal fan"), 1f, 20f, Unit.NONE);

    /** Range for vertical fan numbers for growing. */
    public final RangeParameter verticalFan = new RangeParameter(new Name("VerticalFan", "Vertical fan"), 1f, 25f, Unit.NONE,
            "Vertical fan numbers for growing. The leftmost fans as seen from the transducer have the lowest fan numbers");

    /** Use processed files for growing school. Hidden in the GUI. */
    public final BooleanParameter useProcessedFiles = new BooleanParameter(new Name("GrowOnProcessedFiles", "Use processed files"),
            false, "Use processed files for growing school");

    public final BooleanParameter doSmoothing = new BooleanParameter(new Name("DoSmoothing", "Do smoothing"), true,
            "Use smoothing in growing");

    /** Used by erode/dilate filter and also for determining the resolution used by best surface computation */
    public final IntParameter erodeDilateFilterWidth = new IntParameter(new Name("ErodeDilateFilterWidth", "Width of erode/dilate filter"), 5, Unit.COUNT,
            ValueConstraints.gteLte(1, 9), "Width of erode/dilate filter and resolution of best surface computation. An odd number is recommended");

    /** Size of the grid cells in the gridded school */
    public final FloatParameter gridCellSize = new FloatParameter(new Name("GridCellSize", "Size of the grid cells of the gridded school"),
            2.5f, Unit.METER, ValueConstraints.gte(0f), "Size of the grid cells of the gridded school");

    /** If true, compute an extended set of parameters. This takes more time than the default. */
    public final BooleanParameter extendedParameterSet = new BooleanParameter(new Name("ExtendedParameterSet", "Extended parameter set"),
            true, "Compute an extended set of parameters (takes more time)");

    /* Acceptance criteria for grown school */
    private final HeaderParameter acceptanceCriteriaHeader = new HeaderParameter("Acceptance criteria for grown school");

    /** Min/max volume of school */
    public final RangeParameter volumeRange = new RangeParameter(new Name("Volume", "Min/max (uncorrected) volume"),
            250f, Float.POSITIVE_INFINITY, Unit.METER_3, "Min/max (uncorrected) volume of school");

    /** Min/max height of school */
    public final RangeParameter heightRange = new RangeParameter(new Name("Height", "Min/max (uncorrected) height"),
            3f, 150f,
            Unit.METER, "Min/max (uncorrected) height of school");

    /**
     * Min/max aspect ratio of school
     */
    public final RangeParameter aspectRatioRange = new RangeParameter(new Name("AspectRatio", "Min/max (uncorrected) aspect ratio"),
            Float.NEGATIVE_INFINITY, 10f, Unit.DIMENSIONLESS, "Min/max uncorrected) aspect ratio of school");

    /** Min/max number of pings in school */
    public final RangeParameter numPingsRange = new RangeParameter(new Name("NumPings", "Min/max number of pings in school"),
            7f, Float.POSITIVE_INFINITY, Unit.COUNT,
            ValueConstraints.gte(1f), "Min/max number of pings in school");

    /** Min/max sv times volume of school, in units of 4π 1852² m² */
    public final RangeParameter svXVolumeRange = new RangeParameter(new Name("SvXVolume", "Min/max sv times volume"),
            500000f,
            1E10f,
            new Unit("4\u03c0 1852\u00b2 m\u00b2"), ValueConstraints.gte(0f), "Min/max average sv times volume for school");

    /** Min/max mean Sv of school */
    public final RangeParameter meanSvRange = new RangeParameter(new Name("MeanSv", "Min/max average Sv"),
            -55f, -35f, Unit.DB, "Min/max average Sv");

    public GrowParameters() {
        super(new Name(GROW_PARAMETERS_NAME));

        // These parameters are internal and do not need to be displayed in the GUI
        ntDate.setVisible(false);
        channelNo.setVisible(false);
        sampleIndex.setVisible(false);
        useProcessedFiles.setVisible(false);

        // addListenerAndNotify runs the listener at once, so the corrections start hidden,
        // matching the default false.
        svAdjustmentsEnabled.addListenerAndNotify(enabled -> {
            fan1Correction.setVisible(enabled);
            fan2Correction.setVisible(enabled);
            fan3Correction.setVisible(enabled);
        });
    }

    /**
     * @param ntData NT data of pick
     * @param channel Channel of pick
     * @param sampleIndex Sample index of pick
     */
    public GrowParameters(long ntData, int channel, int sampleIndex) {
        // this() runs first so the visibility setup exists before the seed values are set.
        this();
        this.ntDate.setLongValue(ntData);
        this.channelNo.setIntValue(channel);
        this.sampleIndex.setIntValue(sampleIndex);
    }

    public GrowParameters(@Nullable Element element) {
        this();
        // A null element leaves every parameter at its default.
        if (element != null) {
            fromXml(element);
        }
    }

    public GrowParameters(GrowParameters source) {
        this();
        // Values are copied after this() so the copy gets its own visibility listener instead of
        // sharing the source's.
        copyFrom(source);
    }

    @Override
    public List<? extends BaseParameter<?>> getParameters() {
        // This list feeds the editor, copyFrom, equals-consistent hashCode and toString. A
        // parameter left out here is not edited, copied, hashed or printed.
        return List.of(ntDate, channelNo, sampleIndex,

                growCriteriaHeader, maxPingsFromSeed, maxMissingPings, svRange, svAdjustmentsEnabled, fan1Correction, fan2Correction, fan3Correction, growingRange, useMinDepthLimit, useMaxDepthLimits, depthRange, growAboveDetectedDepth, horizontalFan, verticalFan,
                useProcessedFiles,

                doSmoothing, erodeDilateFilterWidth, gridCellSize, extendedParameterSet,

                acceptanceCriteriaHeader, volumeRange, heightRange, aspectRatioRange, numPingsRange, svXVolumeRange, meanSvRange);
    }

    public JComponent createEditor() {
        return createEditor(true);
    }

    public JComponent createEditor(boolean enabled) {
        ParameterEditor parameterEditor = new ParameterEditor(getParameters());
        // With enabled false, every parameter in the editor is disabled.
        parameterEditor.getGUIConfig().setParameterEnabledDecider(parameter -> enabled);
        return parameterEditor.getEditorComponent();
    }

    @Override
    public Collection<? extends Configurable> getSubConfigurables() {
        return List.of(new ParameterCollection(this));
    }

    /** Tests whether the Sv, corrected for the given fan, lies strictly inside the Sv range */
    public boolean isSvInRangeForFan(float sv, int fan) {
        float correction;
        // Fans 1 to 3 are one-based here; any other fan gets no correction. Example: with svRange
        // -58 to -33 and a fan 1 correction of 2, an sv of -32 becomes -34 and passes, while on
        // fan 4 it fails.
        correction = switch (fan) {
            case 1 -> fan1Correction.getFloatValue();
            case 2 -> fan2Correction.getFloatValue();
            case 3 -> fan3Correction.getFloatValue();
            default -> 0;
        };
        float correctedSv = sv - correction;
        // Both ends are excluded: an Sv equal to -58 or -33 after correction fails.
        return svRange.getValue().min() < correctedSv && svRange.getValue().max() > correctedSv;
    }

    /**
     * Tests whether the depth is in the depth range. The min and max limits are taken either from
     * {@link GrowParameters#depthRange} or from the range estimator, depending on
     * {@link GrowParameters#useMinDepthLimit} and {@link GrowParameters#useMaxDepthLimits}.
     *
     * @param depth depth to test
     * @param pingIndex ping of the depth
     * @param rangeEstimator estimator of the per-ping depth range
     * @return true if the depth is within the range, ends included
     */
    public boolean isDepthInRange(float depth, PingIndex pingIndex, EngineOptions rangeEstimator) {
        FloatRange rangeEstimatorDepthRange = rangeEstimator.getDepthRange(pingIndex);
        // Each limit follows its own flag. Example: useMinDepthLimit true and useMaxDepthLimits
        // false give a range from 0 (depthRange) to the estimator's max for this ping.
        float minDepthToUse = useMinDepthLimit.getBooleanValue() ? depthRange.getValue().min() : rangeEstimatorDepthRange.min();
        float maxDepthToUse = useMaxDepthLimits.getBooleanValue() ? depthRange.getValue().max() : rangeEstimatorDepthRange.max();
        FloatRange range = FloatRange.of(minDepthToUse, maxDepthToUse);
        return range.containsIncludingEnd(depth);
    }

    /**
     * @return the pings next to a school that growing may still reach: the gap of missing pings it grows past
     */
    public int getPingMargin() {
        // Same value as getMaxMissingPings.
        return maxMissingPings.getIntValue();
    }

    public boolean isDeeperThan(ChannelDepthDatagram channelPing, float depth) {
        // Strictly deeper; uses no parameter of this instance.
        return channelPing.getDepth() > depth;
    }

    /**
     * Example: the default range 1 to 20 includes zero-based fans 0 to 19.
     */
    public boolean isHorizontalFanIncluded(int fan) {
        // fan is zero-based, the parameter range is one-based
        return horizontalFan.getValue().containsIncludingEnd(fan + 1);
    }

    public boolean isVerticalFanIncluded(int fan) {
        // Unlike isHorizontalFanIncluded, the fan is used as given, so with the default 1 to 25 a
        // fan 0 is excluded.
        return verticalFan.getValue().containsIncludingEnd(fan);
    }

    public boolean isInGrowingRange(float range) {
        FloatRange rangeRange = growingRange.getValue();
        // Both ends are excluded: with the default 10 to 1000 m, exactly 10 or 1000 is outside.
        return rangeRange.min() < range && rangeRange.max() > range;
    }

    public int getMaxPingsFromSeed() {
        return maxPingsFromSeed.getIntValue();
    }

    public int getMaxMissingPings() {
        return maxMissingPings.getIntValue();
    }

    public void copyFrom(GrowParameters other) {
        List<? extends BaseParameter<?>> thisParameters = this.getParameters();
        List<? extends BaseParameter<?>> otherParameters = other.getParameters();
        // Values go from other into this instance; other is only read.
        ParameterUtils.copyValues(thisParameters, otherParameters);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GrowParameters)) {
            return false;
        }
        GrowParameters that = (GrowParameters) o;

        // Every value parameter of getParameters is compared. A new parameter must be added here
        // too, or equal-by-this-test instances could hash differently. Floats compare by bit
        // pattern, so NaN equals NaN while 0.0 and -0.0 differ.
        boolean isTiresome = ntDate.getLongValue() == that.ntDate.getLongValue() &&
                channelNo.getIntValue() == that.channelNo.getIntValue() &&
                sampleIndex.getIntValue() == that.sampleIndex.getIntValue() &&

                maxPingsFromSeed.getIntValue() == that.maxPingsFromSeed.getIntValue() &&
                maxMissingPings.getIntValue() == that.maxMissingPings.getIntValue() &&
                svRange.getValue().equals(that.svRange.getValue()) &&
                svAdjustmentsEnabled.getBooleanValue() == that.svAdjustmentsEnabled.getBooleanValue() &&
                Float.floatToIntBits(fan1Correction.getFloatValue()) == Float.floatToIntBits(that.fan1Correction.getFloatValue()) &&
                Float.floatToIntBits(fan2Correction.getFloatValue()) == Float.floatToIntBits(that.fan2Correction.getFloatValue()) &&
                Float.floatToIntBits(fan3Correction.getFloatValue()) == Float.floatToIntBits(that.fan3Correction.getFloatValue()) &&
                growingRange.getValue().equals(that.growingRange.getValue()) &&
                useMinDepthLimit.getBooleanValue() == that.useMinDepthLimit.getBooleanValue() &&
                useMaxDepthLimits.getBooleanValue() == that.useMaxDepthLimits.getBooleanValue() &&
                depthRange.getValue().equals(that.depthRange.getValue()) &&
                growAboveDetectedDepth.getBooleanValue() == that.growAboveDetectedDepth.getBooleanValue() &&
                horizontalFan.getValue().equals(that.horizontalFan.getValue()) &&
                verticalFan.getValue().equals(that.verticalFan.getValue()) &&
                useProcessedFiles.getBooleanValue() == that.useProcessedFiles.getBooleanValue() &&

                doSmoothing.getBooleanValue() == that.doSmoothing.getBooleanValue() &&
                erodeDilateFilterWidth.getIntValue() == that.erodeDilateFilterWidth.getIntValue() &&
                Float.floatToIntBits(gridCellSize.getFloatValue()) == Float.floatToIntBits(that.gridCellSize.getFloatValue()) &&
                extendedParameterSet.getBooleanValue() == that.extendedParameterSet.getBooleanValue() &&

                volumeRange.getValue().equals(that.volumeRange.getValue()) &&
                heightRange.getValue().equals(that.heightRange.getValue()) &&
                aspectRatioRange.getValue().equals(that.aspectRatioRange.getValue()) &&
                numPingsRange.getValue().equals(that.numPingsRange.getValue()) &&
                svXVolumeRange.getValue().equals(that.svXVolumeRange.getValue()) &&
                meanSvRange.getValue().equals(that.meanSvRange.getValue());

        return isTiresome;
    }

    @Override
    public int hashCode() {
        // Hashes the same parameter list that equals compares field by field.
        return ParameterUtils.hashCode(getParameters());
    }

    public List<SchoolCriterion> createCriteria() {
        // GrowEngine reports only the first failing criterion, so this order decides which one is
        // reported.
        return List.of(
                new SchoolCriterion(volumeRange, school -> school.getDataSet().getFirst(SchoolCache.class).getGridVolume()),
                new SchoolCriterion(heightRange, school -> (float) school.getTimeSpan()),
                new SchoolCriterion(aspectRatioRange, school -> (float) school.getAnisotropy()),
                new SchoolCriterion(numPingsRange, school -> school.getPingRange().getPingCount()),
                new SchoolCriterion(svXVolumeRange, school -> (float) school.getSv()),
                new SchoolCriterion(meanSvRange, school -> (float) school.getLogSv())
        );
    }

    @Override
    public String toString() {
        // Header parameters are not value parameters and are left out; entries read as
        // persistentName=value, joined by ", ".
        return Utils.getAllOfType(getParameters(), BaseValueParameter.class)
                .map(param -> param.getPersistentName() + "=" + param.getValue())
                .collect(Collectors.joining(", "));
    }
}
