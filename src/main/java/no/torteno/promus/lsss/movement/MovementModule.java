/*
 * Groups movement processing under the name "Movement" and exposes one boolean setting,
 * showGravityCenter, which GravityCenterView checks before adding its draw node. Each processor
 * request yields a new GravityCenterProcessor bound to this module.
 */
package no.torteno.promus.lsss.movement;

import java.util.List;

import no.torteno.promus.lsss.school.aspects.MaskConfigurable;
import no.torteno.promus.lsss.school.aspects.MaskProcessor;
import no.torteno.promus.lsss.school.aspects.MaskProcessorGroup;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.Configurable;
import no.torteno.tools.parameter.Name;
import no.privenix.lsss.api.util.observing.Observable;

public final class MovementModule extends MaskProcessorGroup {

    public final BooleanParameter showGravityCenter = new BooleanParameter(new Name("ShowGravityCenter", "Show gravity centers for all pings"), true);

    public MovementModule() {
        super(new Name("Movement"));
        // Registers the toggle with the group's change manager, so changing it is reported through
        // that manager.
        Listener.of(getChangeManager()).addTo(new Observable[]{showGravityCenter});
    }

    @Override
    public List<? extends BaseParameter<?>> getParameters() {
        return List.of(showGravityCenter);
    }

    @Override
    protected List<? extends Configurable> getExcludedConfigurables() {
        // The one parameter that getParameters returns is also the one listed here as excluded.
        return List.of(showGravityCenter);
    }

    public MaskProcessor getOwnConfigurables() {
        // A new processor is made on every call, with no caching.
        return new GravityCenterProcessor(this);
    }

    @Override
    public MaskConfigurable createProcessor() {
        return getOwnConfigurables();
    }
}
