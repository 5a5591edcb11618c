/*
 * Models one straight synthetic beam and resamples echo data along it into a new PowerData. Origin
 * and direction are given in local coordinates, and setTransform must be called before
 * buildPowerData to place them in world space. Until then worldOrigin and worldDirection are zero
 * vectors, so every sample point would collapse onto the origin. buildPowerData steps outward at
 * sampleDistance, asks the PhantomValue for a value at each world point and packs the returned
 * values into the Sv array.
 */
package no.torteno.promus.phantom;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.tools.math.linalg.Matrix4;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;

final class PhantomBeam {
    private final Vec3 origin;
    private final Vec3 direction;
    private final PhantomValue sampler;
    private Matrix4 transform = Matrix4.IDENTITY;
    private final String name;
    private final float sampleDistance;

    private Vec3 worldOrigin = Vec3.ZERO;
    private Vec3 worldDirection = Vec3.ZERO;

    PhantomBeam(Vec3 origin, Vec3 direction, float sampleDistance, PhantomValue sampler, String name) {
        this.origin = origin;
        this.direction = direction;
        this.sampleDistance = sampleDistance;
        this.sampler = sampler;
        this.name = name;
    }

    void setTransform(TRS trs) {
        this.transform = trs.toMatrix4();
        this.worldOrigin = transform.multiplyPos(origin);
        // The direction is normalised after transforming, so a range in metres maps to the same
        // distance along the world-space ray.
        this.worldDirection = transform.multiplyVec(direction).unit();
    }

    Matrix4 getTransform() {
        return transform;
    }

    PowerData buildPowerData(Ping ping, BeamGridPingItem pingItem) {
        final float maxDepth = 500;
        int offset = 0;
        boolean rangeFound = false;
        int index = -1;
        List<Float> sv = new ArrayList<>();
        // The loop stops once index times sampleDistance reaches 500. With sampleDistance 1,
        // indices 0 through 500 are evaluated, 501 points in all. A sampleDistance of zero or less
        // skips sampling entirely and yields an empty Sv array.
        while (sampleDistance > 0 && index * sampleDistance < maxDepth) {
            index++;
            Vec3 point = pointAtIndex(index);
            Optional<Float> value = sampler.evaluate(
                    point,
                    pingItem,
                    ping,
                    this
            );
            // Points without a value are skipped rather than stored. offset records the index of
            // the first point that did return a value.
            if (value.isEmpty()) {
                continue;
            }
            sv.add(value.get());
            if (!rangeFound) {
                offset = index;
                rangeFound = true;
            }
        }
        PowerData base = ping.getNonNullPowerData();
        final PowerData data;
        if (base != null) {
            data = base.makeCopyWithAnglesOnly();
        } else {
            data = new PowerData(ping.getNTDate());
        }
        data.setTransducerDepth(-origin.z());
        data.setOffset(offset);
        data.setHeave(0f);
        data.setSampleDistance(sampleDistance);
        float[] svArray = new float[sv.size()];
        for (int i = 0; i < svArray.length; ++i) {
            svArray[i] = sv.get(i);
        }
        data.setSv(svArray);
        return data;
    }

    private Vec3 pointAt(float range) {
        return worldOrigin.plus(worldDirection.times(range));
    }

    private Vec3 pointAtIndex(int index) {
        return pointAt(index * sampleDistance);
    }

    Vec3 getOrigin() {
        return origin;
    }

    Vec3 getDirection() {
        return direction;
    }

    String getName() {
        return name;
    }

}
