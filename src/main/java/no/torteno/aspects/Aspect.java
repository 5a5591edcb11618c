/*
 * Base for aspects computed once over a whole school. Its apply method receives the school's full
 * mask registry and the enclosing Aspects object, so an implementation can read results already
 * stored there.
 */
package no.torteno.aspects;

import no.torteno.profos.data.PingNavigator;
import no.torteno.profos.schools.model.School;
import no.torteno.mask.filter.MaskRegistry;

public abstract class Aspect extends AspectNode {

    protected Aspect(AspectDefinitionBase definition) {
        super(definition);
    }

    public abstract void apply(
            School school,
            MaskRegistry masks,
            PingNavigator map,
            Aspects allAspects
    );
}
