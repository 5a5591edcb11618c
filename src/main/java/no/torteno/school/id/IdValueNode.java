/*
 * Per-ping counterpart of IdNode: it holds one integer parameter, named after its IdRecordSection,
 * and stores the school's number in it for each ping it is applied to.
 */
package no.torteno.school.id;

import java.util.List;

import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.data.PingNavigator;
import no.torteno.profos.data.Ping;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.aspects.PerPingAspect;
import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.profos.schools.model.School;

final class IdValueNode extends PerPingAspect
{
    private final IdParameter idParameter;

    IdValueNode(IdRecordSection owner)
    {
        super(owner);
        idParameter = new IdParameter(owner.getName());
    }

    @Override
    public List<? extends BaseSchoolParameter> getParameters()
    {
        return List.of(idParameter);
    }

    @Override
    public void apply(School school, BeamMaskSet filter, PingNavigator map, Ping ping, ProfosTransducerParameters configuration)
    {
        // Ping, masks, navigator and configuration are unused, so every ping of one school gets
        // the same value.
        idParameter.setValue(school.getNumber());
    }
}
