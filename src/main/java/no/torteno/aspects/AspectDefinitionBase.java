/*
 * Common configurable base for aspect definitions. It is named by the Name it is given and
 * produces an AspectNode.
 */
package no.torteno.aspects;

import no.torteno.tools.parameter.Configurable;
import no.torteno.tools.parameter.Name;

public abstract class AspectDefinitionBase extends Configurable {

    protected AspectDefinitionBase(Name name) {
        super(name);
    }

    public abstract AspectNode getAspectNode();
}
