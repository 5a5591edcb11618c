/*
 * Base for a named set of parameter columns over one value type. The special name topLevel marks a
 * group whose columns are written directly under the parent XML element rather than inside a group
 * element.
 */
package no.torteno.prombe.lsss.engine.export;

import java.util.List;

import no.torteno.tools.parameter.Name;

public abstract class ParameterGroup<C extends ParameterValue> {
    /**
     * isTopLevel compares with equals, so any group built with an equal Name counts as top level.
     */
    protected static final Name TOP_LEVEL = new Name("topLevel");

    private final Name groupName;

    protected ParameterGroup(Name groupName) {
        this.groupName = groupName;
    }

    /**
     * <strong>Should be called if and only if {@link #isTopLevel()} returns false.</strong>
     */
    public Name getGroupName() {
        // The assert only fires when assertions are enabled; otherwise the topLevel name is
        // returned.
        assert !isTopLevel();
        return groupName;
    }

    public boolean isTopLevel() {
        return groupName.equals(TOP_LEVEL);
    }

    public abstract List<? extends ParameterColumn<C>> getColumns();
}
