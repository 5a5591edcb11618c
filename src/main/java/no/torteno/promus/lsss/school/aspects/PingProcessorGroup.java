/*
 * Container type whose members are PingProcessor instances; subclasses supply the name.
 */
package no.torteno.promus.lsss.school.aspects;

import no.torteno.tools.parameter.Name;

public abstract class PingProcessorGroup extends MaskContainer<PingProcessor> {

    protected PingProcessorGroup(Name name) {
        super(name);
    }

}
