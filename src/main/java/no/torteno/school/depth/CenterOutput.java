/*
 * Finds the energy-weighted centre of a school's masked samples in one ping and reports it as a
 * geographic position and a depth. computeCentroid sums linear sample energies over the masked
 * runs of every beam in the ping's polar grid. apply converts that local point with the horizontal
 * frame for omni pings and the vertical chart conversion otherwise. DepthMeanOutput later averages
 * the depth stored here.
 */
package no.torteno.school.depth;

import java.awt.geom.Point2D;
import java.util.List;

import no.torteno.vertical.nodes.VerticalChartNode;
import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.sonar.data.Cell;
import no.torteno.profos.data.PingNavigator;
import no.torteno.profos.data.Ping;
import no.torteno.beam.transform.BeamCalculations;
import no.torteno.beam.transform.PolarGrid;
import no.torteno.beam.transform.LocalGeoFrame;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.profos.schools.model.School;
import no.torteno.aspects.PerPingAspect;
import no.torteno.korona.util.KoronaUtils;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.korona.util.schoolparameters.FloatSchoolParameter;
import no.torteno.korona.util.schoolparameters.GeographicalPositionSchoolParameter;
import no.torteno.tools.parameter.Name;
import no.privenix.lsss.api.util.GeoPoint;

public final class CenterOutput extends PerPingAspect {

    private static final Name name = new Name("Depth");

    private final GeographicalPositionSchoolParameter position;

    /**
     * Depth uses the fixed "Depth" name, while position takes the factory's name.
     */
    private final FloatSchoolParameter depth = new CenterDepthParameter(this, name, "m", "%.2f");

    CenterOutput(CenterFactory def) {
        super(def);
        this.position = new GeographicalPositionSchoolParameter(def.getName());
    }

    public GeoPoint getPosition() {
        return position.getValue();
    }

    public float getDepth() {
        return depth.getValue();
    }

    @Override
    public List<? extends BaseSchoolParameter> getParameters() {
        return List.of(position, depth);
    }

    @Override
    public void apply(School s, BeamMaskSet m, PingNavigator map, Ping p, ProfosTransducerParameters cfgm) {
        LocalGeoFrame binding = new LocalGeoFrame(cfgm, p);
        Point2D center = computeCentroid(m, p);
        if (p.getId().isOmni()) {
            position.setValue(binding.toGeo(center));
            depth.setValue(BeamCalculations.heightAt(center, p, cfgm));
        } else {
            position.setValue(VerticalChartNode.toGeoPoint(center, p, binding));
            depth.setValue(VerticalChartNode.depthFrom(center, cfgm));
        }
    }

    static Point2D computeCentroid(BeamMaskSet m, Ping p) {
        PolarGrid c = new PolarGrid(p);
        double vx = 0, vy = 0, sumEnergy = 0;
        for (int i = 0; i < m.getMasks().length; i++) {
            BeamMask bm = m.getMasks()[i];
            if (bm != null) {
                float[] samples = p.getGrid().getValues().getRow(i);
                int[] ranges = bm.getCompactBeamMask().getIndexes();
                // Indexes are read as start/end pairs, so j advances by two per run and the array
                // must have even length.
                for (int j = 0; j < ranges.length;) {
                    int sampleFrom = ranges[j++];
                    int sampleTo = ranges[j++];
                    // sampleTo is exclusive.
                    for (int k = sampleFrom; k < sampleTo; k++) {
                        float db = samples[k];
                        // Samples at negative infinity dB add no energy and are skipped.
                        if (db != Float.NEGATIVE_INFINITY) {
                            // Weight 2k+1 equals (k+1)²−k², the growth of a polar ring's area with
                            // range; sample 0 weighs 1 and sample 9 weighs 19, each times the
                            // linear value.
                            double energy = (2 * k + 1) * KoronaUtils.fromDB(db);
                            Point2D point = c.cellCenter(new Cell(i, k));
                            vx += point.getX() * energy;
                            vy += point.getY() * energy;
                            sumEnergy += energy;
                        }
                    }
                }
            }
        }
        // If no sample contributed, both sums are zero and the coordinates become NaN.
        return new Point2D.Double(vx / sumEnergy, vy / sumEnergy);
    }
}
