/*
 * Area parameter exported as Area.mean. It requires a non-null owning aspect but does not store
 * it.
 */
package no.torteno.aspects.area;

import java.util.Objects;

class AreaMeanParameter extends AreaParameter {

    AreaMeanParameter(MeanAreaAspect area) {
        Objects.requireNonNull(area);
    }

    @Override
    public String getExportName() {
        return "Area.mean";
    }
}
