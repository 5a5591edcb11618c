/*
 * Estimates a school's height and width in one ping from the bounding box and area of its selected
 * samples, as computed by BeamGeometry. The estimates keep the box's aspect ratio but are scaled
 * so that their product equals the area. MeanSizeStep later averages them across pings.
 */
package no.torteno.school.sizemean;

import java.util.List;

import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.korona.util.schoolparameters.FloatSchoolParameter;
import no.torteno.app.view.BeamGeometry;
import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.data.PingNavigator;
import no.torteno.profos.data.Ping;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.profos.schools.model.School;
import no.torteno.aspects.PerPingAspect;

public final class SizeEstimateStep extends PerPingAspect {

    private final FloatSchoolParameter heightEstimate;
    private final FloatSchoolParameter widthEstimate;

    SizeEstimateStep(final SizeEstimateFactory aspectDefinition) {
        super(aspectDefinition);
        heightEstimate = new HeightParameter();
        widthEstimate = new WidthParameter();
    }

    public float getHeightEstimate() {
        return heightEstimate.getValue();
    }

    public float getWidthEstimate() {
        return widthEstimate.getValue();
    }

    @Override
    public List<? extends BaseSchoolParameter<?>> getParameters() {
        return List.of(heightEstimate, widthEstimate);
    }

    @Override
    public void apply(final School timeline, final BeamMaskSet selection, final PingNavigator source, final Ping axis,
                      final ProfosTransducerParameters geometry) {
        final var bounds = BeamGeometry.boundsOf(selection, axis);

        final double width = bounds.getWidth();
        final double height = bounds.getHeight();
        final double area = BeamGeometry.areaOf(selection, axis);

        // Scale the bounding rectangle by sqrt(area / (width * height)), keeping its aspect ratio,
        // so that the estimated height times the estimated width equals the area.
        final double factor = Math.sqrt(area / (width * height));
        // For a 10 by 4 box with area 20, the factor is √0.5 ≈ 0.707, giving a height of ≈ 2.83
        // and a width of 20 / 2.83 ≈ 7.07, still in the ratio 10 : 4.
        final double heightEstimated = height * factor;
        // Dividing the area by the height, instead of scaling the width by the factor, makes
        // height times width reproduce the area directly.
        final double widthEstimated = area / heightEstimated;

        heightEstimate.setValue(heightEstimated);
        widthEstimate.setValue(widthEstimated);
    }
}
