/*
 * Container type whose members are MaskProcessor instances; subclasses supply the name.
 */
package no.torteno.promus.lsss.school.aspects;

import no.torteno.tools.parameter.Name;

public abstract class MaskProcessorGroup extends MaskContainer<MaskProcessor> {

    protected MaskProcessorGroup(Name name) {
        super(name);
    }

}
