/*
 * Per-ping aspect that exposes one string parameter, named after its owning FileSection, and
 * stores the name of the ping's id in it each time it is applied or checked.
 */
package no.torteno.school.file;

import java.util.List;

import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.data.PingNavigator;
import no.torteno.profos.data.Ping;
import no.torteno.sonar.data.mask.BeamMaskSet;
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
    public void apply(School school, BeamMaskSet filter, PingNavigator map, Ping ping, ProfosTransducerParameters configuration)
    {
        // The school, masks, navigator and configuration are ignored; isApplicable is called only
        // for its side effect of recording the ping's name, and its result is dropped.
        isApplicable(ping, map);
    }

    @Override
    public boolean isApplicable(Ping ping, PingNavigator map)
    {
        // Always returns true after the name is stored, so this aspect never rejects a ping.
        fileName.setValue(ping.getId().getName());
        return true;
    }
}
