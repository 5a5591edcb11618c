/*
 * Whole-school aspect that holds one integer parameter, named after its owning IdSection, and sets
 * it to the school's number when applied.
 */
package no.torteno.school.id;

import java.util.List;

import no.torteno.profos.data.PingNavigator;
import no.torteno.aspects.Aspect;
import no.torteno.aspects.Aspects;
import no.torteno.mask.filter.MaskRegistry;
import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.profos.schools.model.School;

final class IdNode extends Aspect
{
    private final IdParameter idParameter;

    IdNode(IdSection owner)
    {
        super(owner);
        // The parameter starts not available and stays so until apply runs.
        idParameter = new IdParameter(owner.getName());
    }

    @Override
    public List<? extends BaseSchoolParameter> getParameters()
    {
        return List.of(idParameter);
    }

    @Override
    public void apply(School school, MaskRegistry maskSet, PingNavigator map, Aspects aspectList)
    {
        // The mask registry, navigator and aspect list are unused; only the school's number
        // matters.
        idParameter.setValue(school.getNumber());
    }
}
