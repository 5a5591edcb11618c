/*
 * Settings group named Morphology. Five boolean toggles choose which school views are shown:
 * corrected and uncorrected bounding boxes, surface, 4D grid and texture. Three float settings
 * feed corrected volume computation: two beam-width scale factors and a cap on average Sv.
 * createProcessor hands out a new SchoolCache bound to this group on each call. All eight
 * parameters are both returned by getParameters and listed as excluded.
 */
package no.torteno.promus.lsss.morphology;

import java.util.List;

import no.torteno.promus.lsss.school.aspects.MaskConfigurable;
import no.torteno.promus.lsss.school.aspects.MaskProcessor;
import no.torteno.promus.lsss.school.aspects.MaskProcessorGroup;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.Configurable;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;
import no.privenix.lsss.api.util.observing.Observable;
import no.privenix.lsss.api.util.parameters.ValueConstraints;

public final class MorphologyConfiguration extends MaskProcessorGroup {

    public final BooleanParameter showCorrectedBox
            = new BooleanParameter(new Name("ShowCorrectedBox", "Show corrected bounding box for multiple pings"), true);
    public final BooleanParameter showUncorrectedBox
            = new BooleanParameter(new Name("ShowUncorrectedBox", "Show uncorrected bounding box for multiple pings"), true);
    public final BooleanParameter showSchoolSurface
            = new BooleanParameter(new Name("ShowSchoolSurface", "Show school surface for multiple pings"), false);
    public final BooleanParameter showSchool4DGrid
            = new BooleanParameter(new Name("ShowSchool4DGrid", "Show school 4D grid"), false);
    public final BooleanParameter showSchoolTexture
            = new BooleanParameter(new Name("ShowSchoolTexture", "Show school texture"), false);
    /**
     * The default 1.0 leaves the horizontal beam width unscaled; values are constrained by gteLte
     * with bounds 0 and 2.
     */
    public final FloatParameter horizontalBeamWidthScaling
            = new FloatParameter(new Name("HorizontalBeamWidthScaling", "Horizontal beam width scaling"),
                    1.0f, Unit.DIMENSIONLESS, ValueConstraints.gteLte(0.0f, 2.0f),
                    "Scaling of horizontal beam width for use in corrected volume computation");
    /**
     * The same default and bounds as the horizontal factor, applied to the vertical beam width.
     */
    public final FloatParameter verticalBeamWidthScaling
            = new FloatParameter(new Name("VerticalBeamWidthScaling", "Vertical beam width scaling"),
                    1.0f, Unit.DIMENSIONLESS, ValueConstraints.gteLte(0.0f, 2.0f),
                    "Scaling of vertical beam width for use in corrected volume computation");
    /**
     * The default is -30 dB, and unlike the two scaling factors no range constraint is given.
     */
    public final FloatParameter maxSv
            = new FloatParameter(new Name("MaxSv", "Max Sv for schools after volume correction"), -30.0f, Unit.DB,
                    "The maximal resulting average Sv for schools after volume correction");

    public MorphologyConfiguration() {
        super(new Name("Morphology"));
        // Changes to the five display toggles notify the change manager; the three float settings
        // are not registered.
        Listener.of(getChangeManager()).addTo(new Observable[]{showCorrectedBox, showUncorrectedBox, showSchoolSurface, showSchool4DGrid, showSchoolTexture});
    }

    @Override
    public List<? extends BaseParameter<?>> getParameters() {
        return List.of(showCorrectedBox, showUncorrectedBox, showSchoolSurface, showSchool4DGrid, showSchoolTexture,
                horizontalBeamWidthScaling, verticalBeamWidthScaling, maxSv);
    }

    @Override
    protected List<? extends Configurable> getExcludedConfigurables() {
        return List.of(showCorrectedBox, showUncorrectedBox, showSchoolSurface, showSchool4DGrid, showSchoolTexture,
                horizontalBeamWidthScaling, verticalBeamWidthScaling, maxSv);
    }

    public MaskProcessor getOwnConfigurables() {
        return new SchoolCache(this);
    }

    @Override
    public MaskConfigurable createProcessor() {
        return getOwnConfigurables();
    }

}
