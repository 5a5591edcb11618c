/*
 * Holds the user-editable settings for growing schools and turns them into the filters and
 * acceptance checks used during growing. The "Grow criteria" group limits which pings and samples
 * a flood fill may reach. The "School criteria" group decides whether a grown region is kept.
 * getParameters fixes the list and order of all parameters, headers included. That list is reused
 * for sub-configurables and for copying values. createPingFilter, createScope and criteria read
 * the current values each time they are called, so later edits affect only filters created
 * afterwards.
 */
package no.torteno.prombe.lsss.engine.grow;

import java.util.Collection;
import java.util.List;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.export.ParameterStats;
import no.torteno.prombe.lsss.engine.school.filter.BlindZoneFilter;
import no.torteno.prombe.lsss.engine.school.filter.BottomDistanceFilter;
import no.torteno.prombe.lsss.engine.school.filter.DepthFilter;
import no.torteno.prombe.lsss.engine.school.filter.ExcludedPingFilter;
import no.torteno.prombe.lsss.engine.school.filter.ExistingSchoolFilter;
import no.torteno.prombe.lsss.engine.school.filter.PingFilter;
import no.torteno.prombe.lsss.engine.school.filter.PingWindowFilter;
import no.torteno.prombe.lsss.engine.school.filter.PointFilter;
import no.torteno.prombe.lsss.engine.school.filter.SampleRangeFilter;
import no.torteno.prombe.lsss.engine.school.filter.SvFilter;
import no.torteno.prombe.lsss.engine.school.filter.criterion.Criterion;
import no.torteno.prombe.lsss.engine.school.filter.criterion.CriterionType;
import no.torteno.prombe.lsss.engine.school.filter.criterion.RangeCriterion;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.Configurable;
import no.torteno.tools.parameter.HeaderParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.ParameterContainer;
import no.torteno.tools.parameter.ParameterUtils;
import no.torteno.tools.parameter.RangeParameter;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.range.FloatRange;
import no.privenix.lsss.api.util.parameters.ValueConstraints;

import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

public final class GrowParameters extends Configurable implements ParameterContainer {

    private final HeaderParameter growHeader = new HeaderParameter("Grow criteria");
    /**
     * Half-width of the ping window around the seed, default 250, constrained to be at least 0.
     * createPingFilter passes it to PingWindowFilter.
     */
    public final IntParameter maxPingsFromSeed = new IntParameter(new Name("MaxPingsFromSeed", "Max pings from seed"),
            250,
            Unit.COUNT,
            ValueConstraints.gte(0));
    /**
     * Sv window, in dB, that each grown sample must fall within, default -58 to -35.
     */
    public final RangeParameter sv = new RangeParameter(new Name("Sv"), -58, -35, Unit.DB);
    /**
     * Depth and range both default to starting at 15 m with no upper limit.
     */
    public final RangeParameter depth = new RangeParameter(new Name("Depth"), 15, Float.POSITIVE_INFINITY, Unit.METER);
    public final RangeParameter range = new RangeParameter(new Name("Range"), 15, Float.POSITIVE_INFINITY, Unit.METER);
    /**
     * Allowed distance above the minimum bottom range. SchoolGrower also uses it to narrow the
     * seed scan: with a bottom at 120 m and a range of 5 to infinity, sample ranges stop at 115 m.
     */
    public final RangeParameter distToMinBottomRange = new RangeParameter(new Name("DistToMinBottomRange", "Distance to min bottom range"),
            0, Float.POSITIVE_INFINITY, Unit.METER);

    private final HeaderParameter schoolHeader = new HeaderParameter("School criteria");
    /**
     * Lower bound on the number of pings a school spans, default 3, at least 1. criteria turns it
     * into the range [minPingCount, infinity).
     */
    public final IntParameter minPingCount = new IntParameter(new Name("MinPingCount", "Min pings"), 3, Unit.COUNT, ValueConstraints.gte(1));
    public final RangeParameter volume = new RangeParameter(new Name("Volume"), 100, 10_000_000, Unit.METER_3);
    public final RangeParameter height = new RangeParameter(new Name("Height"), 5, 100, Unit.METER);
    /**
     * Mean Sv range in dB. criteria converts the school's mean Sv with svToLogSv before comparing
     * it against this range.
     */
    public final RangeParameter meanSv = new RangeParameter(new Name("MeanSv", "Average Sv"), -55, -40, Unit.DB);
    /**
     * Ratio of the surface of a sphere with equal volume to the school's surface.
     */
    public final RangeParameter compactness = new RangeParameter(new Name("Compactness"), 0.01f, 1, Unit.DIMENSIONLESS, "Surface of sphere with same volume / Surface");
    public final RangeParameter aspectRatio = new RangeParameter(new Name("AspectRatio", "Aspect ratio"), 0.1f, 6f, Unit.DIMENSIONLESS);

    public GrowParameters() {
        super(new Name("GrowParameters"));
    }

    /**
     * Builds its own parameter objects first, then copies the values across from other.
     */
    public GrowParameters(GrowParameters other) {
        this();
        copyFrom(other);
    }

    /**
     * A null element leaves every parameter at its default.
     */
    public GrowParameters(@Nullable Element element) {
        this();
        if (element != null) {
            fromXml(element);
        }
    }

    @Override
    public List<? extends BaseParameter<?>> getParameters() {
        // Headers are part of the list, and this order is the one copyFrom relies on when pairing
        // parameters from two instances.
        return List.of(growHeader, maxPingsFromSeed, sv, depth, range, distToMinBottomRange,
                schoolHeader, minPingCount, volume, height, meanSv, compactness, aspectRatio);
    }

    @Override
    public Collection<? extends BaseParameter<?>> getSubConfigurables() {
        return getParameters();
    }

    public PingFilter createPingFilter(PingIndex pingCenter, ExcludedPingFilter excludedPingFilter) {
        // Limits growing to the window around pingCenter and also applies the excluded-ping
        // filter.
        return new PingWindowFilter(pingCenter, maxPingsFromSeed.getIntValue())
                .and(excludedPingFilter);
    }

    public PointFilter createScope(PrombeEngine engine, ExistingSchoolFilter existingSchoolFilter) {
        // Chains the point filters with and: Sv, existing schools, range, depth, blind zone and
        // bottom distance. The blind zone comes from the engine's transfer configuration, not from
        // these parameters.
        return new SvFilter(sv.getValue())
                .and(existingSchoolFilter)
                .and(new SampleRangeFilter(range.getValue()))
                .and(new DepthFilter(depth.getValue()))
                .and(new BlindZoneFilter(engine.getTransferConfig().blindZone.getFloatValue()))
                .and(new BottomDistanceFilter(distToMinBottomRange.getValue()));
    }

    public List<Criterion> criteria() {
        // Each criterion pairs a range with an extractor from the school. Height uses the z
        // component of the school's extent.
        return List.of(
                new RangeCriterion(CriterionType.PING_COUNT,
                        FloatRange.of(minPingCount.getValue(), Float.POSITIVE_INFINITY),
                        ParameterStats::getPingCount),
                new RangeCriterion(CriterionType.SV,
                        meanSv.getValue(),
                        school -> PowerData.svToLogSv(school.getSettings().parameterValues.meanSv)),
                new RangeCriterion(CriterionType.HEIGHT,
                        height.getValue(),
                        school -> school.getSettings().parameterValues.extent.z()),
                new RangeCriterion(CriterionType.VOLUME,
                        volume.getValue(),
                        school -> school.getSettings().parameterValues.volume),
                new RangeCriterion(CriterionType.COMPACTNESS,
                        compactness.getValue(),
                        ParameterStats::getCompactness),
                new RangeCriterion(CriterionType.ASPECT_RATIO,
                        aspectRatio.getValue(),
                        ParameterStats::getAspectRatio));
    }

    /**
     * Passes both parameter lists, in getParameters order, to ParameterUtils.copyValues.
     */
    public void copyFrom(GrowParameters other) {
        ParameterUtils.copyValues(getParameters(), other.getParameters());
    }

}
