/*
 * Defines the grid used when storing PROMBE data to the database: an averaging interval, range and
 * horizontal-angle step sizes, and limits on range, depth and fan. Each step size is grouped with
 * a "Use native resolution" toggle that disables the explicit step while it is set. Changes to the
 * two resolution groups and the three limits all fire one shared change manager, which
 * getGridChangeManager exposes; the averaging interval is not wired to it. Every parameter needs
 * the SURVEY_SETUP profile to edit.
 */
package no.torteno.prombe.lsss.config;

import static no.privenix.lsss.api.util.parameters.ValueConstraints.gt;
import static no.privenix.lsss.api.util.parameters.ValueConstraints.gte;
import static no.privenix.lsss.api.util.parameters.ValueConstraints.gteLte;

import java.util.List;

import no.torteno.lsss.framework.config.ConfigurationUnit;
import no.torteno.lsss.framework.config.UserProfile;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.DoubleParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.HeaderParameter;
import no.torteno.tools.parameter.MultiParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.RangeParameter;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.parameter.ValueParameter;

public final class PrombeGridConf extends ConfigurationUnit {

    /**
     * Must be strictly greater than zero and is measured in horizontal grid cells, so the default
     * 1 averages over one cell.
     */
    public final DoubleParameter averagingInterval = new DoubleParameter(
            new Name("SurveyAveragingInterval", "Interval for averaging values"),
            1d, Unit.NONE, gt(0d), "[In units of horizontal grid size]");

    // Cell range parameters
    private final HeaderParameter gridHeader = new HeaderParameter("Grid resolution");
    /**
     * Groups the native toggle with the range step. Each sub-parameter's value comes from
     * addParameter, so the public fields refer to the grouped instances.
     */
    private final MultiParameter<ValueParameter<?>> deltaRangeParameters = new MultiParameter<>(new Name("DeltaRange", "Delta range"));
    public final BooleanParameter useNativeRange = deltaRangeParameters.addParameter(new BooleanParameter(new Name("useNative", "Use native resolution"), false, "Use native resolution"));
    /**
     * Zero is allowed by gte(0f). The default step is 10 m.
     */
    public final FloatParameter deltaRange = deltaRangeParameters.addParameter(new FloatParameter(
            new Name("DeltaRange", ""),
            10f,
            Unit.METER,
            gte(0f)));
    private final MultiParameter<ValueParameter<?>> deltaThetaParameters = new MultiParameter<>(new Name("DeltaTheta", "Delta horizontal angle"));
    public final BooleanParameter useNativeTheta = deltaThetaParameters.addParameter(new BooleanParameter(new Name("useNative", "Use native resolution"), false, "Use native resolution"));
    /**
     * The angle step is limited to 0–360 degrees inclusive, with a default of 20.
     */
    public final FloatParameter deltaTheta = deltaThetaParameters.addParameter(new FloatParameter(
            new Name("DeltaTheta", ""),
            20f,
            Unit.DEGREES,
            gteLte(0f, 360f)));

    private final HeaderParameter dataLimitsHeader = new HeaderParameter("Data limits");
    /**
     * The default range window is 0–1000 m, and a lower bound below zero is rejected. Depth and
     * fan default to infinite bounds, so they exclude nothing until set.
     */
    public final RangeParameter rangeLimits = new RangeParameter(new Name("Range"), 0f, 1000f, Unit.METER, gte(0f));
    public final RangeParameter depthLimits = new RangeParameter(new Name("Depth"), Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY, Unit.METER);
    public final RangeParameter fanLimits = new RangeParameter(new Name("Fan"), Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY, Unit.NONE);

    private final ChangeManager changeManager = new ChangeManager();

    public PrombeGridConf(PrombePlugin plugin) {
        super(plugin,
                new Name("PrombeGridConf", "PROMBE grid configuration"),
                "The grid used when storing PROMBE data to the database");
        // While native resolution is chosen, the matching explicit step is disabled in the editor.
        useNativeRange.subscribe(useNative -> deltaRange.setEnabled(!useNative));
        useNativeTheta.subscribe(useNative -> deltaTheta.setEnabled(!useNative));
        // A change in either resolution group or any of the three limits fires the same change
        // manager.
        Listener.of(changeManager).addTo(
                deltaRangeParameters,
                deltaThetaParameters,
                rangeLimits, depthLimits, fanLimits
        );
    }

    @Override
    public List<? extends BaseParameter<?>> getParameters() {
        // The list order sets how the parameters appear: the averaging interval first, then each
        // header followed by its parameters.
        return List.of(
                averagingInterval,
                gridHeader, deltaRangeParameters, deltaThetaParameters,
                dataLimitsHeader, rangeLimits, depthLimits, fanLimits
        );
    }

    public ChangeManager getGridChangeManager() {
        return changeManager;
    }

    @Override
    protected UserProfile getMinimumUserProfileForEditing(BaseParameter<?> parameter) {
        // Returns SURVEY_SETUP for every parameter, whatever is passed in.
        return UserProfile.SURVEY_SETUP;
    }

}
