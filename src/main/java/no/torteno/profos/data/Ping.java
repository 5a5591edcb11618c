/*
 * Holds one ping: its source segment, time, sample range info, track position and echo grid. The
 * constructor changes its arguments. It sets the segment's channel from the sample range type,
 * then binds the grid once to preprocessed beams from the cache's first source for omni segments,
 * or from its second source otherwise. Range values are scaled by a tilt factor only for omni
 * segments, and the heading-derived angles give the rotation used for omni pings.
 */
package no.torteno.profos.data;

import java.time.Instant;

import no.torteno.beam.transform.BeamCalculations;
import no.torteno.tools.time.NTDate;

import org.jspecify.annotations.Nullable;

/**
 * One ping of beam data.
 */
public final class Ping {

    private final AngleRange angles;
    private final SonarFile segment;
    private final long time;
    private final SampleRange positionInfo;
    private final @Nullable Waypoint extra;
    private final TrackPoint position;
    private final PingGrid grid;
    private final float correction;
    private final float scaledSpacing;

    public Ping(AngleRange angles, SonarFile segment, long time, SampleRange positionInfo,
            @Nullable Waypoint extra, TrackPoint position, PingGrid grid, SonarCache cache) {
        this.angles = angles;
        this.segment = segment;
        this.time = time;
        this.positionInfo = positionInfo;
        this.extra = extra;
        this.position = position;
        this.grid = grid;
        // Set channel
        segment.setChannel(positionInfo.getType());
        // Attach the preprocessed beams for this ping
        grid.setOwner((segment.isOmni()
                ? cache.first() : cache.second()).createCache(this));
        // Scale the grid range by the tilt correction (omni beams only)
        float spacing = grid.indexToDistance(grid.getRowCount());
        // cosTilt receives this partly built Ping, after the channel and grid owner are set;
        // vertical segments use 1, leaving ranges unscaled.
        this.correction = segment.isOmni() ? (float) BeamCalculations.cosTilt(this) : 1;
        this.scaledSpacing = spacing * correction;
    }

    @Override
    public String toString() {
        return segment.toString();
    }

    public AngleRange getAngleRange() {
        return angles;
    }

    public SonarFile getId() {
        return segment;
    }

    public long getTimeMillis() {
        return time;
    }

    public long getNtTime() {
        return NTDate.timeInMillisToNTDate(time);
    }

    public Instant getTime() {
        return Instant.ofEpochMilli(time);
    }

    public float getRangeScale() {
        return correction;
    }

    public float getRadius() {
        return scaledSpacing;
    }

    public float getSpacing() {
        // Per-sample spacing, scaled by the same factor as getRadius.
        return grid.getResolution() * correction;
    }

    public SampleRange getPositionInfo() {
        return positionInfo;
    }

    public @Nullable Waypoint getExtra() {
        return extra;
    }

    public TrackPoint getPosition() {
        return position;
    }

    public PingGrid getGrid() {
        return grid;
    }

    public double getColatitude() {
        // Turns a heading into a math-style angle, e.g. heading 30 gives 60.
        return 90.0 - position.getHeading();
    }

    public double getCorrectedAngle() {
        return getColatitude() + positionInfo.getSectorHeading();
    }

    public double getRotation() {
        // Vertical pings are never rotated.
        return segment.isOmni() ? getCorrectedAngle() : 0;
    }

}
