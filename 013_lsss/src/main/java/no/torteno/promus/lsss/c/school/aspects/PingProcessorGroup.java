package no.torteno.promus.lsss.c.school.aspects;

import no.torteno.tools.parameter.Name;

public abstract class PingProcessorGroup extends MaskContainer<PingProcessor> {

    protected PingProcessorGroup(Name name) {
        super(name);
    }

}
