/*
 * A named, configurable list of aspect nodes. The nodes themselves are reported as
 * sub-configurables, so generic Configurable handling treats each node as a child of the
 * container.
 */
package no.torteno.aspects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import no.torteno.tools.Utils;
import no.torteno.tools.parameter.Configurable;
import no.torteno.tools.parameter.Name;

public abstract class AspectContainer<T extends AspectNode> extends Configurable {

    private final List<T> aspects = new ArrayList<>();

    AspectContainer(Name name) {
        super(name);
    }

    @Override
    public Collection<? extends Configurable> getSubConfigurables() {
        return aspects;
    }

    /**
     * Returns the backing list itself, not a copy. Subclass constructors fill the container by
     * adding to it.
     */
    public List<T> getAspects() {
        return aspects;
    }

    /**
     * Delegates to Utils.getFirstOrThrow with the list and the requested type, so the first
     * matching node in list order wins.
     */
    public <S extends T> S getAspectOfType(Class<S> type) {
        return Utils.getFirstOrThrow(aspects, type);
    }

    /**
     * An empty container counts as initialized.
     */
    public boolean isInitialized() {
        for (AspectNode n : aspects) {
            if (!n.isInitialized()) {
                return false;
            }
        }
        return true;
    }
}
