/*
 * Defines the editable settings for the grid that PROMUS data is stored on: a survey averaging
 * interval, a native-or-fixed resolution choice for range, horizontal angle and vertical angle,
 * and range, depth and fan limits. Each resolution group pairs a boolean toggle with a delta. The
 * constructor wires every toggle so that choosing native resolution greys out its delta. Edits
 * inside the three groups and the three limit ranges are funnelled into one ChangeManager, which
 * other code reaches through getChangeManager.
 */
package no.torteno.promus.lsss.phantomconf;

import java.util.List;

import no.torteno.lsss.framework.config.ConfigurationUnit;
import no.torteno.lsss.framework.config.UserProfile;
import no.torteno.promus.lsss.PromusPlugin;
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
import no.privenix.lsss.api.util.parameters.ValueConstraints;

public final class GridConf extends ConfigurationUnit {

    /**
     * The constraint is strict, so zero is rejected and the interval must be positive.
     */
    public final DoubleParameter averagingInterval = new DoubleParameter(new Name("SurveyAveragingInterval", "Interval for averaging values"), 1.0d, Unit.NONE, ValueConstraints.gt(0d), "[In units of horizontal grid size]");

    private final HeaderParameter gridHeader = new HeaderParameter("Grid resolution");

    /**
     * Each Multi groups a useNative toggle with its delta, and the group as a whole is what gets
     * listed and listened to.
     */
    private final MultiParameter<ValueParameter<?>> rangeMulti = new MultiParameter<>(new Name("DeltaRange", "Delta range"));
    public final BooleanParameter rangeUseNative = rangeMulti.addParameter(new BooleanParameter(new Name("useNative", "Use native resolution"), false, "Use native resolution"));
    /**
     * Zero passes the gte(0) constraint, and there is no upper bound on range step.
     */
    public final FloatParameter rangeDelta = rangeMulti.addParameter(new FloatParameter(new Name("DeltaRange", ""), 10.0f, Unit.METER, ValueConstraints.gte(0f)));

    private final MultiParameter<ValueParameter<?>> thetaMulti = new MultiParameter<>(new Name("DeltaTheta", "Delta horizontal angle"));
    public final BooleanParameter thetaUseNative = thetaMulti.addParameter(new BooleanParameter(new Name("useNative", "Use native resolution"), false, "Use native resolution"));
    /**
     * Limited to one full turn, 0 to 360 degrees inclusive.
     */
    public final FloatParameter thetaDelta = thetaMulti.addParameter(new FloatParameter(new Name("DeltaTheta", ""), 20.0f, Unit.DEGREES, ValueConstraints.gteLte(0f, 360f)));

    private final MultiParameter<ValueParameter<?>> phiMulti = new MultiParameter<>(new Name("DeltaPhi", "Delta vertical angle"));
    public final BooleanParameter phiUseNative = phiMulti.addParameter(new BooleanParameter(new Name("useNative", "Use native resolution"), false, "Use native resolution"));
    /**
     * Vertical step is capped at 90 degrees, unlike the horizontal step's 360.
     */
    public final FloatParameter phiDelta = phiMulti.addParameter(new FloatParameter(new Name("DeltaPhi", ""), 15.0f, Unit.DEGREES, ValueConstraints.gteLte(0f, 90f)));

    private final HeaderParameter dataLimitsHeader = new HeaderParameter("Data limits");
    public final RangeParameter rangeLimits = new RangeParameter(new Name("Range"), 0.0f, 1000.0f, Unit.METER, ValueConstraints.gte(0.0f));
    /**
     * Unlike range limits, depth carries no constraint, so negative depths such as the default
     * lower bound of -20 m are allowed.
     */
    public final RangeParameter depthLimits = new RangeParameter(new Name("Depth"), -20f, 1000.0f, Unit.METER);
    public final RangeParameter fanLimits = new RangeParameter(new Name("Fan"), 0.0f, 20.0f, Unit.NONE);

    /**
     * Fires when any resolution group or limit range changes.
     */
    private final ChangeManager changeManager = new ChangeManager();

    public GridConf(final PromusPlugin promusPlugin) {
        super(promusPlugin, new Name("GridConfPromus", "PROMUS grid configuration"), "The grid used when storing PROMUS data to the database");
        // When enabled is true the delta is disabled, so the user edits either the toggle or a
        // fixed step, never both.
        rangeUseNative.subscribe(enabled -> rangeDelta.setEnabled(!enabled));
        thetaUseNative.subscribe(enabled -> thetaDelta.setEnabled(!enabled));
        phiUseNative.subscribe(enabled -> phiDelta.setEnabled(!enabled));
        // Listeners are attached to the groups, not to the individual toggles and deltas inside
        // them.
        Listener.of(changeManager).addTo(rangeMulti, thetaMulti, phiMulti, rangeLimits, depthLimits, fanLimits);
    }

    @Override
    public List<? extends BaseParameter<?>> getParameters() {
        // Headers sit directly before the parameters they title.
        return List.of(averagingInterval, gridHeader, rangeMulti, thetaMulti, phiMulti, dataLimitsHeader, rangeLimits, depthLimits, fanLimits);
    }
    
    public ChangeManager getChangeManager() {
        return changeManager;
    }

    @Override
    protected UserProfile getMinimumUserProfileForEditing(final BaseParameter<?> parameter) {
        // Returns the same profile whatever parameter is asked about, so every field here needs
        // survey-setup rights.
        return UserProfile.SURVEY_SETUP;
    }

}
