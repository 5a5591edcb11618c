package no.torteno.a.d.a.file;

import java.util.List;

import no.torteno.profos.data.config.ConfigurationModel;
import no.torteno.profos.data.ping.MapModel;
import no.torteno.profos.data.ping.Ping;
import no.torteno.profos.data.ping.mask.BeamMaskSet;
import no.torteno.aspects.PerPingAspect;
import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.profos.schools.model.School;

final class FileNode extends PerPingAspect
{
    private final FileNameParameter fileName;

    FileNode(FileSection owner)
    {
        super(owner);
        fileName = new FileNameParameter(owner.getName());
    }

    @Override
    public List<? extends BaseSchoolParameter> getParameters()
    {
        return List.of(fileName);
    }

    @Override
    public void apply(School school, BeamMaskSet filter, MapModel map, Ping ping, ConfigurationModel configuration)
    {
        isApplicable(ping, map);
    }

    @Override
    public boolean isApplicable(Ping ping, MapModel map)
    {
        fileName.setValue(ping.getPingId().getFileName());
        return true;
    }
}
