/*
 * Makes a replaceable list of mask-configurable members the sub-configurables of one named
 * Configurable. It offers lookups by class and by container, plus a check that every member is
 * initialized. setMembers swaps the whole list, so getMembers and getSubConfigurables return
 * whichever list was set last.
 */
package no.torteno.promus.lsss.growth;

import java.util.Collection;
import java.util.List;

import no.torteno.promus.lsss.school.aspects.MaskConfigurable;
import no.torteno.promus.lsss.school.aspects.MaskContainer;
import no.torteno.tools.Utils;
import no.torteno.tools.parameter.Configurable;
import no.torteno.tools.parameter.Name;

import org.jspecify.annotations.Nullable;

abstract class ConfigurableGroup<T extends MaskConfigurable> extends Configurable {


    private List<T> members;

    ConfigurableGroup(Name name, List<T> members) {
        super(name);
        this.members = members;
    }

    @Override
    public Collection<? extends Configurable> getSubConfigurables() {
        return members;
    }

    public List<T> getMembers() {
        return members;
    }

    void setMembers(List<T> members) {
        this.members = members;
    }

    public <U extends T> U getFirst(Class<U> cls) {
        return Utils.getFirstOrThrow(members, cls);
    }

    public <U extends T> @Nullable U findFirst(Class<U> cls) {
        return Utils.getFirstOrNull(members, cls);
    }

    /**
     * Matches by reference identity of the container, not by equals, and returns the first match
     * or null.
     */
    public @Nullable T findByType(MaskContainer<T> brain) {
        for (T t : members) {
            if (t.getContainer() == brain) {
                return t;
            }
        }
        return null;
    }

    /**
     * Returns true for an empty member list.
     */
    public boolean allChecked() {
        for (T t : members) {
            if (!t.isInitialized()) {
                return false;
            }
        }
        return true;
    }
}
