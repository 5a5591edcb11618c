/*
 * Definition for a school-wide aspect. The generic getAspectNode factory simply delegates to
 * createAspect.
 */
package no.torteno.aspects;

import no.torteno.tools.parameter.Name;

public abstract class AspectDefinition extends AspectDefinitionBase {

    protected AspectDefinition(Name name) {
        super(name);
    }

    public abstract Aspect createAspect();

    @Override
    public AspectNode getAspectNode() {
        return createAspect();
    }
}
