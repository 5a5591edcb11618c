/*
 * Base for mask settings objects that belong to a MaskContainer and expose a list of school
 * parameters. The container's name becomes this object's name. The parameters serve as its
 * sub-configurables and also feed the ParameterTable info view. Whether it counts as initialized
 * is judged from those parameters, unless setForced(true) overrides that.
 */
package no.torteno.promus.lsss.school.aspects;

import java.util.Collection;
import java.util.List;

import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.promus.lsss.growth.School;
import no.torteno.tools.parameter.Configurable;

public abstract class MaskConfigurable extends Configurable {

    private final MaskContainer<? extends MaskConfigurable> container;
    private boolean forced = false;

    protected MaskConfigurable(MaskContainer<? extends MaskConfigurable> container) {
        super(container.getName());
        this.container = container;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public MaskContainer<? extends MaskConfigurable> getContainer() {
        return container;
    }

    @Override
    public Collection<? extends Configurable> getSubConfigurables() {
        return getSchoolParameters();
    }

    public abstract List<? extends BaseSchoolParameter> getSchoolParameters();

    /**
     * True when forced; otherwise true only if every parameter was initialized from XML, so an
     * empty parameter list also counts as initialized.
     */
    public boolean isInitialized() {
        if (forced) {
            return true;
        }
        
        for (BaseSchoolParameter<?> p : getSchoolParameters()) {
            if (!p.isInitializedFromXml()) {
                return false;
            }
        }
        return true;
    }

    public ParameterTable createInfoView() {
        return new ParameterTable(this);
    }

    public void prepare(School school) {
    }
}
