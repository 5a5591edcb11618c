/*
 * Base for every aspect. A node takes its name from its definition and exposes its parameters as
 * its sub-configurables.
 */
package no.torteno.aspects;

import java.util.Collection;
import java.util.List;

import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.tools.parameter.Configurable;

public abstract class AspectNode extends Configurable {

    protected AspectNode(AspectDefinitionBase definition) {
        // The node reuses the definition's name, so a node and its definition share one key.
        super(definition.getName());
    }

    @Override
    public Collection<? extends Configurable> getSubConfigurables() {
        return getParameters();
    }

    public abstract List<? extends BaseSchoolParameter> getParameters();

    /**
     * A node without parameters counts as initialized.
     */
    public boolean isInitialized() {
        for (BaseSchoolParameter p : getParameters()) {
            if (!p.isInitializedFromXml()) {
                return false;
            }
        }
        return true;
    }
}
