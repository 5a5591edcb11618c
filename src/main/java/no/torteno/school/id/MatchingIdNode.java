/*
 * Whole-school aspect that carries one integer matching id, named after its MatchingIdSection.
 * Other code can read and set it through the public getter and setter, and apply copies it from
 * the school's own MatchingIdNode.
 */
package no.torteno.school.id;

import java.util.List;

import no.torteno.profos.data.PingNavigator;
import no.torteno.aspects.Aspect;
import no.torteno.aspects.Aspects;
import no.torteno.mask.filter.MaskRegistry;
import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.profos.schools.model.School;

public final class MatchingIdNode extends Aspect
{
    private final IdParameter matchingIdParameter;

    MatchingIdNode(MatchingIdSection owner)
    {
        super(owner);
        matchingIdParameter = new IdParameter(owner.getName());
    }

    public int getMatchingId()
    {
        // Returns -1 until a value has been set, because the parameter starts not available.
        return matchingIdParameter.getValue();
    }

    public void setMatchingId(int matchingId)
    {
        matchingIdParameter.setValue(matchingId);
    }

    @Override
    public List<? extends BaseSchoolParameter> getParameters()
    {
        return List.of(matchingIdParameter);
    }

    @Override
    public void apply(School school, MaskRegistry maskSet, PingNavigator map, Aspects aspectList)
    {
        // Reads the matching id from the MatchingIdNode registered on the school, which may be
        // this same instance, and stores it here.
        matchingIdParameter.setValue(school.getAspect(MatchingIdNode.class).getMatchingId());
    }
}
