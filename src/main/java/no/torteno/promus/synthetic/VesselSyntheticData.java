package no.torteno.promus.synthetic;

import java.awt.geom.Point2D;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.tools.Utils;
import no.torteno.tools.geo.Earth;
import no.torteno.tools.math.linalg.Matrix3;
import no.torteno.tools.math.linalg.Vec3;
import no.privenix.lsss.api.util.GeoPoint;

/**
 * A dataset where the vessel moves along the x axis away from the
 * reference position. Samples are defined inside a layer with
 * 80 m &lt; y &lt; 280 m and a depth between 20 m and 40 m, in blocks
 * of 200 m that alternate along x.
 * 
 */
public final class VesselSyntheticData extends ConfigurableSyntheticData {

    @Override
    protected GeoPoint getGeographicalPosition(final long pingNumber) {
        final Point2D xy = getVesselOffset(pingNumber);

        return Earth.getApproximateGeoPoint(REFERENCE_GEO_POS, xy);
    }

    private Point2D getVesselOffset(final long pingNumber) {
        // getVesselDistance is in nautical miles; the vessel stays on y = 0.
        final double distanceEast = Utils.nmiToMeter(getVesselDistance(pingNumber));
        return new Point2D.Double(distanceEast, 0);
    }

    @Override
    protected void defineSampleValues(final PowerData sv, final PingIndex pi) {
        final Point2D xy = getVesselOffset(pi.getPingNumber());

        final Vec3 norDirVector = configItem.vectorAt(1f, sv.getChannel());
        // The beam vector is turned 90 degrees about the z axis before samples are placed in x and
        // y.
        final Vec3 v = Matrix3.createRotation(90.0, new Vec3(0f, 0f, 1f)).multiply(norDirVector);

        // The sample count is fixed at 2000 whatever the range.
        final float[] samples = new float[2000];
        for (int i = 0; i < samples.length; ++i) {
            final double rSample = sv.getSampleRange(i);
            final double xSample = xy.getX() + rSample * v.x();
            final double ySample = xy.getY() + rSample * v.y();
            // A positive z component of v means a shallower sample.
            final double depth = sv.getTransducerDepth() - rSample * v.z();

            final boolean sampleDefined;

            // Every other 200 m block along x, inside
            // 80 < y < 280 and 20 < depth < 40
            if ((Math.round(xSample / 200) % 2 == 0)
                    && ySample > 80 && ySample < 280
                    && depth > 20 && depth < 40) {
                sampleDefined = true;
            } else {
                sampleDefined = false;
            }

            samples[i] = sampleDefined ? -40 : -120;
        }
        sv.setLogSv(samples);
    }
}
