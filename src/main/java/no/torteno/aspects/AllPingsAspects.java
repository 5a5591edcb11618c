/*
 * Builds the school-wide container by creating one aspect from each of the registry's school
 * definitions, in registry order.
 */
package no.torteno.aspects;

import no.torteno.tools.parameter.Name;

public final class AllPingsAspects extends AspectContainer<Aspect> {

    public AllPingsAspects(AspectRegistry template) {
        super(new Name("AllPings"));
        for (AspectDefinition definition : template.getSchoolDefinitions()) {
            getAspects().add(definition.createAspect());
        }
    }
}
