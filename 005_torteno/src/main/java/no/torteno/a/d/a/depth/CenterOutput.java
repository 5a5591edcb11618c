package no.torteno.a.d.a.depth;

import java.awt.geom.Point2D;
import java.util.List;

import no.torteno.vertical.nodes.VerticalChartNode;
import no.torteno.app.model.config.ConfigurationModel;
import no.torteno.app.model.ping.GridPosition;
import no.torteno.app.model.ping.MapModel;
import no.torteno.app.model.ping.Ping;
import no.torteno.app.model.ping.geo.DataFileSetMapper;
import no.torteno.app.model.ping.geo.GeoConverter;
import no.torteno.app.model.ping.geo.ViewBinding;
import no.torteno.app.model.ping.mask.BeamMaskSet;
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

    private final FloatSchoolParameter depth = new CenterDepthParameter(this, name, "m", "%.2f");

    CenterOutput(CenterFactory def) {
        super(def);
        this.position = new GeographicalPositionSchoolParameter(def.getName());
    }

    public GeoPoint getPosition() {
        return (GeoPoint) position.getValue();
    }

    public float getDepth() {
        return depth.getValue();
    }

    @Override
    public List<? extends BaseSchoolParameter> getParameters() {
        return List.of(position, depth);
    }

    @Override
    public void apply(School s, BeamMaskSet m, MapModel map, Ping p, ConfigurationModel cfgm) {
        ViewBinding binding = new ViewBinding(cfgm, p);
        Point2D center = computeCentroid(m, p);
        if (p.getBeamType().isRadial()) {
            position.setValue(binding.toGeoPoint(center));
            depth.setValue(DataFileSetMapper.depthAt(center, p, cfgm));
        } else {
            position.setValue(VerticalChartNode.toGeoPoint(center, p, binding));
            depth.setValue(VerticalChartNode.depthFrom(center, cfgm));
        }
    }

    static Point2D computeCentroid(BeamMaskSet m, Ping p) {
        GeoConverter c = new GeoConverter(p);
        double vx = 0, vy = 0, sumEnergy = 0;
        for (int i = 0; i < m.getMasks().length; i++) {
            BeamMask bm = m.getMasks()[i];
            if (bm != null) {
                float[] samples = p.getGrid().getSamples().getRow(i);
                int[] ranges = bm.getCompactBeamMask().getIndexes();
                for (int j = 0; j < ranges.length;) {
                    int sampleFrom = ranges[j++];
                    int sampleTo = ranges[j++];
                    for (int k = sampleFrom; k < sampleTo; k++) {
                        float db = samples[k];
                        if (db != Float.NEGATIVE_INFINITY) {
                            double energy = (2 * k + 1) * KoronaUtils.fromDB(db);
                            Point2D point = c.toPoint(new GridPosition(i, k));
                            vx += point.getX() * energy;
                            vy += point.getY() * energy;
                            sumEnergy += energy;
                        }
                    }
                }
            }
        }
        return new Point2D.Double(vx / sumEnergy, vy / sumEnergy);
    }
}
