/*
 * Named group of mask configurables that is also a ParameterContainer with its own change manager.
 * Subclasses supply the parameters and the processor factory. The container shows itself to the
 * configuration tree as a single ParameterCollection that wraps it. Its parameters can be split
 * into an excluded set and the rest, and each part is wrapped in a ConfigurableContainer under the
 * container's name.
 */
package no.torteno.promus.lsss.school.aspects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.Configurable;
import no.torteno.tools.parameter.ConfigurableContainer;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.ParameterCollection;
import no.torteno.tools.parameter.ParameterContainer;

public abstract class MaskContainer<T extends MaskConfigurable>
        extends Configurable
        implements ParameterContainer {

    private final ChangeManager changeManager = new ChangeManager();

    protected MaskContainer(Name name) {
        super(name);
    }

    /**
     * Empty by default, so toOwnContainer yields an empty container until a subclass overrides
     * this.
     */
    public List<? extends BaseParameter<?>> getParameters() {
        return List.of();
    }

    public boolean isEnabled() {
        return true;
    }

    public abstract MaskConfigurable createProcessor();

    @Override
    public Collection<? extends Configurable> getSubConfigurables() {
        return List.of(new ParameterCollection(this));
    }

    protected List<? extends Configurable> getExcludedConfigurables() {
        return List.of();
    }

    /**
     * Keeps each parameter that getExcludedConfigurables does not contain, matched through
     * contains (equals), in the parameters' own order.
     */
    private List<? extends Configurable> getOwnConfigurables() {
        List<Configurable> result = new ArrayList<>();

        List<? extends Configurable> excluded = getExcludedConfigurables();
        for (Configurable c : getParameters()) {
            if (!excluded.contains(c)) {
                result.add(c);
            }
        }
        return result;
    }

    public Configurable toExcludedContainer() {
        return new ConfigurableContainer(getName(), getExcludedConfigurables());
    }

    public Configurable toOwnContainer() {
        return new ConfigurableContainer(getName(), getOwnConfigurables());
    }

    public ChangeManager getChangeManager() {
        return changeManager;
    }
}
