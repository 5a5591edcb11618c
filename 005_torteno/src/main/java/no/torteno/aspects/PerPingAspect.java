package no.torteno.aspects;

import no.torteno.app.model.config.ConfigurationModel;
import no.torteno.app.model.data.MapModel;
import no.torteno.app.model.data.Ping;
import no.torteno.app.model.data.beam.BeamMaskSet;
import no.torteno.profos.schools.model.School;

public abstract class PerPingAspect extends AspectNode {

    protected PerPingAspect(AspectDefinitionBase definition) {
        super(definition);
    }

    public boolean isApplicable(Ping ping, MapModel aModel) {
        return false;
    }

    public abstract void apply(
            School school,
            BeamMaskSet mask,
            MapModel aModel,
            Ping ping,
            ConfigurationModel model);
}
