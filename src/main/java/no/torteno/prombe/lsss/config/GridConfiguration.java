/*
 * Holds the editable settings of the polar grid: an averaging interval, range and angle step sizes
 * each paired with a native-resolution switch, and optional range, depth and beam limits. The
 * constructor makes each switch disable its step field while native resolution is on. It also
 * routes changes of the two resolution groups and the six limit parameters to one ChangeManager,
 * which the grid display layer listens to. getParameters fixes the order in which the settings
 * appear under their two headers.
 */
package no.torteno.prombe.lsss.config;

import java.util.List;
import java.util.Optional;

import no.torteno.lsss.framework.config.ConfigurationUnit;
import no.torteno.lsss.framework.config.UserProfile;
import no.torteno.prombe.lsss.LsssContext;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.DoubleParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.HeaderParameter;
import no.torteno.tools.parameter.MultiParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.OptionalFloatParameter;
import no.torteno.tools.parameter.OptionalIntParameter;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.parameter.ValueParameter;
import no.privenix.lsss.api.util.parameters.ValueConstraints;

public final class GridConfiguration extends ConfigurationUnit {

    /**
     * Must be above zero; the value is measured in horizontal grid sizes, so 1.0 means one grid
     * size.
     */
    public final DoubleParameter averagingInterval = new DoubleParameter(
            new Name("SurveyAveragingInterval", "Interval for averaging values"),
            1.0, Unit.NONE, ValueConstraints.gt(0.0),
            "[In units of horizontal grid size]");

    private final HeaderParameter resolutionHeader = new HeaderParameter("Grid resolution");

    /**
     * Groups the native-resolution switch with the range step so they act as one parameter;
     * addParameter returns a typed parameter, which lets the public fields below be initialised
     * from the call.
     */
    private final MultiParameter<ValueParameter<?>> deltaRangeParameters = new MultiParameter<>(
            new Name("DeltaRange", "Delta range"));
    public final BooleanParameter useNativeRange = deltaRangeParameters.addParameter(
            new BooleanParameter(new Name("useNative", "Use native resolution"), false, "Use native resolution"));
    /**
     * Range step in metres, zero or more, default 10; the grid display uses the ping's sample
     * distance instead while useNativeRange is on.
     */
    public final FloatParameter deltaRange = deltaRangeParameters.addParameter(
            new FloatParameter(new Name("DeltaRange", ""), 10, Unit.METER, ValueConstraints.gte(0.0f)));

    private final MultiParameter<ValueParameter<?>> deltaThetaParameters = new MultiParameter<>(
            new Name("DeltaTheta", "Delta horizontal angle"));
    public final BooleanParameter useNativeTheta = deltaThetaParameters.addParameter(
            new BooleanParameter(new Name("useNative", "Use native resolution"), false, "Use native resolution"));
    /**
     * Angle step in degrees, limited to 0..360, default 20; with useNativeTheta on, the grid
     * display takes the native beam angles instead.
     */
    public final FloatParameter deltaTheta = deltaThetaParameters.addParameter(
            new FloatParameter(new Name("DeltaTheta", ""), 20, Unit.DEGREES, ValueConstraints.gteLte(0.0f, 360.0f)));

    private final HeaderParameter dataLimitsHeader = new HeaderParameter("Data limits");
    /**
     * An empty value means no limit: the grid display then uses 0 for the minimum range and the
     * view's maximum range for the maximum.
     */
    public final OptionalFloatParameter minRange = new OptionalFloatParameter(
            new Name("MinRange", "Minimum range from transducer"),
            Optional.empty(), Unit.METER, ValueConstraints.gte(0.0f));
    public final OptionalFloatParameter maxRange = new OptionalFloatParameter(
            new Name("MaxRange", "Maximum range from transducer"),
            Optional.empty(), Unit.METER, ValueConstraints.gte(0.0f));
    /**
     * The only limit that accepts negative values, down to -20 m.
     */
    public final OptionalFloatParameter minDepth = new OptionalFloatParameter(
            new Name("MinDepth", "Minimum depth"),
            Optional.empty(), Unit.METER, ValueConstraints.gte(-20.0f));
    public final OptionalFloatParameter maxDepth = new OptionalFloatParameter(
            new Name("MaxDepth", "Maximum depth"),
            Optional.empty(), Unit.METER, ValueConstraints.gte(0.0f));
    /**
     * Beam numbers start at 1; when unset, the grid display uses the first beam and the beam
     * count.
     */
    public final OptionalIntParameter minBeam = new OptionalIntParameter(
            new Name("MinBeam", "Minimum beam number"),
            Optional.empty(), Unit.NONE, ValueConstraints.gte(1));
    public final OptionalIntParameter maxBeam = new OptionalIntParameter(
            new Name("MaxBeam", "Maximum beam number"),
            Optional.empty(), Unit.NONE, ValueConstraints.gte(1));

    /**
     * Single notification point for edits that affect the grid; the constructor feeds it and
     * getChangeManager exposes it.
     */
    private final ChangeManager changeManager = new ChangeManager();

    public GridConfiguration(LsssContext config) {
        super(config, new Name("PrombeGridConf", "PROMBE grid configuration"),
                "The grid used when storing PROMBE data to the database");
        // Keeps each step field disabled exactly while its native switch is true, so the user
        // cannot edit a step that would be replaced.
        useNativeRange.subscribe(useNative -> deltaRange.setEnabled(!useNative));
        useNativeTheta.subscribe(useNative -> deltaTheta.setEnabled(!useNative));
        Listener.of(changeManager).addTo(deltaRangeParameters, deltaThetaParameters,
                minRange, maxRange, minDepth, maxDepth, minBeam, maxBeam);
    }

    @Override
    public List<? extends BaseParameter<?>> getParameters() {
        // The order here is the display order; headers are labels placed ahead of the parameters
        // they introduce, and the flag and step fields appear only through their MultiParameter
        // groups.
        return List.of(averagingInterval,
                resolutionHeader, deltaRangeParameters, deltaThetaParameters,
                dataLimitsHeader, minRange, maxRange, minDepth, maxDepth, minBeam, maxBeam);
    }

    @Override
    protected UserProfile getMinimumUserProfileForEditing(BaseParameter<?> param) {
        // Every parameter in this unit needs the survey setup profile to be edited; the parameter
        // argument is not consulted.
        return UserProfile.SURVEY_SETUP;
    }

    public ChangeManager getChangeManager() {
        return changeManager;
    }

}
