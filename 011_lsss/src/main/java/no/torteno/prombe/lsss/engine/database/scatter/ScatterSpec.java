package no.torteno.prombe.lsss.engine.database.scatter;

import java.util.Map;

import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.database.util.DatabaseTime;
import no.torteno.prombe.lsss.engine.database.grid.CellAccumulator;
import no.torteno.prombe.lsss.engine.database.grid.CellKey;

/**
 * The cells of an interval, with the interval, the grid resolution and the Sv thresholds of the schools.
 */
final class ScatterSpec {

    private final Map<CellKey, CellAccumulator> cells;
    private final PingRange pingRange;
    private final float rangeDelta;
    private final float thetaDelta;
    private final float thresholdMin;
    private final float thresholdMax;

    /**
     * @param rangeDelta the range resolution [m]
     * @param thetaDelta the angle resolution [radians]
     * @param thresholdMin the lowest Sv threshold [dB]
     * @param thresholdMax the highest Sv threshold [dB]
     */
    ScatterSpec(Map<CellKey, CellAccumulator> cells, PingRange pingRange, float rangeDelta, float thetaDelta,
            float thresholdMin, float thresholdMax) {
        this.cells = cells;
        this.pingRange = pingRange;
        this.rangeDelta = rangeDelta;
        this.thetaDelta = thetaDelta;
        this.thresholdMin = thresholdMin;
        this.thresholdMax = thresholdMax;
    }

    Map<CellKey, CellAccumulator> getCells() {
        return cells;
    }

    PingRange getPingRange() {
        return pingRange;
    }

    /** @return the time from the first to the last ping, as the database times give it [1/100 s] */
    long getDuration() {
        return (DatabaseTime.roundMillis(pingRange.end().getTimeInMillis())
                - DatabaseTime.roundMillis(pingRange.begin().getTimeInMillis())) / 10;
    }

    /** @return the sailed distance [nmi] */
    double getDistance() {
        return PingMapping.DISTANCE.distance(pingRange);
    }

    float getRangeDelta() {
        return rangeDelta;
    }

    /** @return the angle resolution [degrees] */
    float getThetaDelta() {
        return (float) Math.toDegrees(thetaDelta);
    }

    float getThresholdMin() {
        return thresholdMin;
    }

    float getThresholdMax() {
        return thresholdMax;
    }
}
