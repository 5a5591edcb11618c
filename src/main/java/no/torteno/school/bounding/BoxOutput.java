/*
 * Merges the per-ping bounding boxes of a school into one geographic bounding box. apply takes the
 * BeamBoxOutput from every ping's aspect set and feeds its box to a GeoBoxBuilder. It then stores
 * the result in the box parameter, so the per-ping aspects must already have been applied.
 */
package no.torteno.school.bounding;

import java.awt.geom.Rectangle2D;
import java.util.List;

import no.torteno.profos.data.PingNavigator;
import no.torteno.profos.schools.model.School;
import no.torteno.aspects.Aspect;
import no.torteno.aspects.Aspects;
import no.torteno.aspects.PerPingAspects;
import no.torteno.mask.filter.MaskRegistry;
import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.korona.util.schoolparameters.GeographicalBoxSchoolParameter;
import no.torteno.tools.geo.GeoBoxBuilder;

public final class BoxOutput extends Aspect {

    private final GeographicalBoxSchoolParameter box;

    BoxOutput(BoxFactory def) {
        super(def);
        this.box = new GeographicalBoxSchoolParameter(def.getName(), "°", "%.6f");
    }

    public Rectangle2D getBox() {
        return box.getValue();
    }

    @Override
    public List<? extends BaseSchoolParameter> getParameters() {
        return List.of(box);
    }

    @Override
    public void apply(School s, MaskRegistry mr, PingNavigator m, Aspects a) {
        GeoBoxBuilder b = new GeoBoxBuilder();
        for (PerPingAspects p : a.getPerPingAspects().values()) {
            b.add(p.getAspectOfType(BeamBoxOutput.class).getBox());
        }
        Rectangle2D v = b.build();
        // A null build result is replaced by a zero-size rectangle at 0,0, so the stored value is
        // never null.
        if (v == null) {
            v = new Rectangle2D.Double();
        }
        this.box.setValue(v);
    }
}
