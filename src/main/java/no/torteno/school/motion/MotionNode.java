/*
 * Estimates a school's average speed and heading from its positions at the first and last pings it
 * covers. apply takes the lowest and highest keys of the mask registry's sorted map and looks up
 * the matching pings. It reads each ping's centre position from that ping's CenterOutput per-ping
 * aspect, so that aspect must already exist for both pings. setMotion then turns the offset
 * between the two positions into a speed and a compass heading.
 */
package no.torteno.school.motion;

import java.awt.geom.Point2D;
import java.util.List;
import java.util.NavigableMap;

import no.torteno.profos.data.PingNavigator;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.profos.schools.model.School;
import no.torteno.aspects.Aspect;
import no.torteno.aspects.Aspects;
import no.torteno.school.depth.CenterOutput;
import no.torteno.mask.filter.MaskRegistry;
import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.korona.util.schoolparameters.OptionalFloatSchoolParameter;
import no.torteno.tools.Utils;
import no.torteno.tools.geo.Earth;
import no.torteno.tools.parameter.Name;
import no.privenix.lsss.api.util.GeoPoint;

public final class MotionNode extends Aspect
{
    private static final Name speed = new Name("Speed");
    private static final Name heading = new Name("Heading");

    private final OptionalFloatSchoolParameter speedParameter = new OptionalFloatSchoolParameter(speed, "m/s", "%.2f");
    private final OptionalFloatSchoolParameter headingParameter = new OptionalFloatSchoolParameter(heading, "°", "%.1f");

    public MotionNode(MotionSection owner)
    {
        super(owner);
    }

    public float getSpeed()
    {
        return speedParameter.getValue();
    }

    public float getHeading()
    {
        return headingParameter.getValue();
    }

    @Override
    public List<? extends BaseSchoolParameter> getParameters()
    {
        return List.of(speedParameter, headingParameter);
    }

    @Override
    public void apply(School school, MaskRegistry maskSet, PingNavigator map, Aspects aspectList)
    {
        NavigableMap<SonarFile, BeamMaskSet> masks = maskSet.getMasks();
        // With zero or one masked file, first and last would be the same ping or absent, so both
        // values are marked not available.
        if (masks.size() <= 1)
        {
            speedParameter.setNotAvailable();
            headingParameter.setNotAvailable();
        }
        else
        {
            // firstKey and lastKey are the lowest and highest SonarFile under the map's ordering,
            // not merely the first and last ones inserted.
            Ping startPing = map.getPing(masks.firstKey());
            Ping endPing = map.getPing(masks.lastKey());
            GeoPoint startPosition = positionOf(aspectList, startPing.getId());
            GeoPoint endPosition = positionOf(aspectList, endPing.getId());
            setMotion(startPosition, startPing.getNtTime(), endPosition, endPing.getNtTime());
        }
    }

    /**
     * @param aspects       Aspects
     * @param startPingId Ping ID number
     * @return Center beam position of given ping number.
     */
    private static GeoPoint positionOf(Aspects aspects, SonarFile startPingId)
    {
        // Despite its parameter name, this serves for both the start and the end ping, looking up
        // that ping's per-ping aspects by id.
        return aspects.getPerPingAspects().get(startPingId).getAspectOfType(CenterOutput.class).getPosition();
    }

    /**
     * Positions and times are taken as given; if the start time is later than the end time, the
     * time difference and the speed come out negative.
     */
    void setMotion(GeoPoint startPosition, long startPingTimeNanoSeconds, GeoPoint endPosition, long endPingTimeNanoSeconds)
    {
        Point2D offset = Earth.getApproximateOffset(startPosition, endPosition);
        // Straight-line length of the offset; an offset of (3, 4) gives 5.
        double dist = Utils.hypot(offset.getX(), offset.getY());
        // The time difference is divided by 1e7 before it divides the distance. For example, a
        // distance of 50 over a difference of 1e8 gives 50 / 10 = 5.0. Equal times make the
        // divisor 0, which gives infinity, or NaN when the distance is also 0.
        speedParameter.setValue(dist / ((endPingTimeNanoSeconds-startPingTimeNanoSeconds)/1e7));
        headingParameter.setValue(computeHeading(offset));
    }

    /**
     * Returns a double between 0 and 360
     *
     * @param offset offset between two positions
     * @return double degrees between 0 and 360 from north
     */
    static double computeHeading(Point2D offset)
    {
        // atan2 measures counter-clockwise from +x; subtracting it from 90 turns it clockwise from
        // +y. With x as east and y as north, (1, 0) gives 90 and (0, 1) gives 0. A zero offset
        // also gives 90.
        double direction = 90 - Math.toDegrees(Math.atan2(offset.getY(), offset.getX()));
        // direction lies in [-90, 270); only a north-west offset goes negative, e.g. (-1, 1) gives
        // 90 - 135 = -45, returned as 315, so the result is in [0, 360).
        if (direction < 0)
        { // convert negative angle to positive heading
            return direction + 360;
        }
        return direction;
    }
}
