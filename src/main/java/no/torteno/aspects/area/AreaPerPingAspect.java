/*
 * Per-ping aspect that computes the area covered by one ping's mask with BeamGeometry.areaOf and
 * keeps it in a single float parameter. MeanAreaAspect later reads that value through getArea.
 */
package no.torteno.aspects.area;

import java.util.List;

import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.data.PingNavigator;
import no.torteno.profos.data.Ping;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.profos.schools.model.School;
import no.torteno.aspects.PerPingAspect;
import no.torteno.app.view.BeamGeometry;
import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.korona.util.schoolparameters.FloatSchoolParameter;

public final class AreaPerPingAspect extends PerPingAspect {

    private final FloatSchoolParameter areaParameter = new AreaParameter();

    /**
     * Package-private, so instances are created through AreaPerPingAspectDefinition.
     */
    AreaPerPingAspect(AreaPerPingAspectDefinition definition) {
        super(definition);
    }

    /**
     * Returns whatever value was last set on the parameter.
     */
    public float getArea() {
        return areaParameter.getValue();
    }

    @Override
    public List<? extends BaseSchoolParameter> getParameters() {
        // Builds a new one-element list on each call. This list feeds both the initialization
        // check and the sub-configurables.
        return List.of(areaParameter);
    }

    @Override
    public void apply(
            School school,
            BeamMaskSet mask,
            PingNavigator aModel,
            Ping ping,
            ProfosTransducerParameters model) {
        areaParameter.setValue(BeamGeometry.areaOf(mask, ping));
    }
}
