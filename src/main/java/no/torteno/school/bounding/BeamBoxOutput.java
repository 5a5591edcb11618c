/*
 * Computes the geographic bounding box of a school's masked samples within one ping. apply walks
 * every beam mask and takes the first and last masked sample index of each non-empty beam. It
 * widens local x and y ranges using the fan geometry of an omni ping, or the single projected beam
 * ray otherwise. The ranges become a rectangle whose origin is the geographic minimum corner and
 * whose size is in degrees. That rectangle is stored in the one box parameter read by getBox and
 * BoxOutput.
 */
package no.torteno.school.bounding;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.data.AngleRange;
import no.torteno.profos.data.PingNavigator;
import no.torteno.profos.data.Ping;
import no.torteno.beam.transform.LocalGeoFrame;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.profos.schools.model.School;
import no.torteno.aspects.PerPingAspect;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.korona.util.schoolparameters.GeographicalBoxSchoolParameter;
import no.torteno.tools.range.DoubleRangeBuilder;
import no.privenix.lsss.api.util.GeoPoint;

public final class BeamBoxOutput extends PerPingAspect {

    private final GeographicalBoxSchoolParameter box;

    BeamBoxOutput(BeamBoxFactory def) {
        super(def);
        // Values are degrees printed with six decimals.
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
    public void apply(School s, BeamMaskSet m, PingNavigator map, Ping p, ProfosTransducerParameters cfgm) {
        DoubleRangeBuilder xRange = new DoubleRangeBuilder();
        DoubleRangeBuilder yRange = new DoubleRangeBuilder();
        for (int i = 0; i < m.getMasks().length; i++) {
            BeamMask mask = m.getMasks()[i];
            if (mask != null) {
                int[] indexes = mask.getCompactBeamMask().getIndexes();
                // indexes holds run start/end pairs, so the first entry starts the first run and
                // the last entry ends the last run.
                if (indexes.length != 0) {
                    int first = indexes[0];
                    int last = indexes[indexes.length - 1];
                    if (p.getId().isOmni()) {
                        expandRadialBeam(p, xRange, yRange, i, first, last);
                    } else {
                        expandLinearBeam(p, xRange, yRange, i, first, last);
                    }
                }
            }
        }
        // Make sure we have valid values
        assert xRange.isInitialized();
        assert yRange.isInitialized();
        LocalGeoFrame binding = new LocalGeoFrame(cfgm, p);
        GeoPoint min = binding.toGeo(new Point2D.Double(xRange.getMin(), yRange.getMin()));
        GeoPoint scale = binding.getMetersPerDegree();
        // Width and height are metres divided by metres-per-degree, giving degrees to match the
        // geographic origin.
        box.setValue(new Rectangle2D.Double(min.getX(), min.getY(), xRange.getSize() / scale.getX(), yRange.getSize() / scale.getY()));
    }

    private static void expandRadialBeam(Ping p, DoubleRangeBuilder xRange, DoubleRangeBuilder yRange, int beam, int first, int last) {
        AngleRange angleRange = p.getAngleRange();
        // Sector width in radians split evenly over columns; a 0–360° range with 64 columns gives
        // 5.625° per beam.
        double dAngle = Math.toRadians(angleRange.getEnd() - angleRange.getStart()) / p.getGrid().getColumnCount();
        double a0 = beam * dAngle + Math.toRadians(p.getRotation());
        double a1 = a0 + dAngle;
        double r = p.getSpacing();
        double x0 = r * Math.cos(a0);
        double y0 = r * Math.sin(a0);
        double x1 = r * Math.cos(a1);
        double y1 = r * Math.sin(a1);
        // Each edge ray is scaled by the first and last sample indexes, so four expansions cover
        // the corners of the beam's masked sector.
        xRange.expand(first * x0, last * x0);
        yRange.expand(first * y0, last * y0);
        xRange.expand(first * x1, last * x1);
        yRange.expand(first * y1, last * y1);
    }

    private static void expandLinearBeam(Ping p, DoubleRangeBuilder xRange, DoubleRangeBuilder yRange, int beam, int first, int last) {
        AngleRange angleRange = p.getAngleRange();
        // da stays in degrees here and is converted to radians only inside a.
        double da = (angleRange.getEnd() - angleRange.getStart()) / p.getGrid().getColumnCount();
        double dr = Math.toRadians(p.getRotation());
        double a = Math.toRadians(angleRange.getStart() + (beam + 0.5) * da);
        // The beam-centre angle projects the sample resolution onto the horizontal, and rotation
        // then gives that ray's x/y direction.
        double v = p.getGrid().getResolution() * Math.cos(a);
        double x0 = v * Math.cos(dr);
        double y0 = v * Math.sin(dr);
        xRange.expand(first * x0, last * x0);
        yRange.expand(first * y0, last * y0);
    }
}
