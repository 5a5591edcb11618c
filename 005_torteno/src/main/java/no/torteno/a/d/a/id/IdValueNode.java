package no.torteno.a.d.a.id;

import java.util.List;

import no.torteno.profos.data.config.ConfigurationModel;
import no.torteno.profos.data.ping.MapModel;
import no.torteno.profos.data.ping.Ping;
import no.torteno.profos.data.ping.mask.BeamMaskSet;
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
    public void apply(School school, BeamMaskSet filter, MapModel map, Ping ping, ConfigurationModel configuration)
    {
        idParameter.setValue(school.getNumber());
    }
}
