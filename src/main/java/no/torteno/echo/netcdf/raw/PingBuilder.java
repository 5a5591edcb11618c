/*
 * Builds a displayable Ping for one ping segment. It reads the segment's beam data through the
 * owning file and derives sweep direction, start heading, elevation and angular span from the beam
 * direction vectors. It then picks the sample converter by the group's conversion equation type.
 * Horizontal groups get a span snapped to a full circle when close to 360 degrees; other groups
 * get a span from the angle between the first two beams.
 */
package no.torteno.echo.netcdf.raw;

import no.torteno.profos.data.AngleRange;
import no.torteno.profos.data.EchoType;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.PingGrid;
import no.torteno.profos.data.SampleRange;
import no.torteno.profos.data.SonarCache;
import no.torteno.profos.data.TrackPoint;
import no.torteno.korona.data.DataException;
import no.torteno.tools.Utils;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.time.NTDate;

final class PingBuilder {
    private PingBuilder() {}

    static Ping createPingData(PingSegment pingSegment, SonarCache cache, EchoType ping) {
        BeamGroup beamGroup = pingSegment.getBeamGroup();
        BeamNetcdfFile beamFile = beamGroup.getFile();

        int beamCount = beamGroup.getBeamCount();
        BeamData beamData = beamFile.readBeamData(pingSegment);
        Vec3[] directions = beamData.beamDirections;

        // Needs at least two beams. The sweep counts as clockwise when azimuth grows from beam 0
        // to beam 1 by less than 180 degrees after wrapping; e.g. 350 to 5 gives 15, so clockwise.
        boolean clockwise = Utils.normalizeAngle0To360(BeamGeometry.azimuthDegrees(directions[1])
                - BeamGeometry.azimuthDegrees(directions[0])) < 180;

        int horizontal;
        float startHeading;
        AngleRange angleRange;
        if (beamGroup.isHorizontal()) {
            horizontal = 0;

            double beamDegree = BeamGeometry.horizontalAngleDegrees(directions[0], directions[1]);
            // The negated azimuth of the last beam when clockwise, or of the first otherwise,
            // moved back by half a beam width; e.g. azimuth 90 and width 2 give -91, normalized to
            // 269.
            startHeading = (float) Utils.normalizeAngle0To360(-BeamGeometry.azimuthDegrees(directions[clockwise ? directions.length - 1 : 0])
                    - beamDegree / 2);
            // Spacing between the first two beams times the beam count; e.g. 64 beams of 5.625
            // give 360.
            double range = beamDegree * beamCount;
            // snap a range that is almost a full circle to exactly one
            if (Math.abs(Math.abs(range) - 360) < 0.01) {
                range = range < 0 ? -360 : 360;
            }
            angleRange = new AngleRange(0, range);

        } else {
            horizontal = 2;

            double angle = BeamGeometry.angleBetweenDegrees(directions[0], directions[1]);
            startHeading = (float) Utils.normalizeAngle0To360(-BeamGeometry.azimuthDegrees(directions[0]));
            angleRange = new AngleRange(0, -angle * beamCount);
        }

        float elevationAngle = (float) BeamGeometry.elevationDegrees(directions[0]);
        float frequency = BeamGeometry.averagePairs(beamData.transmitFrequencyStart, beamData.transmitFrequencyStop);
        float soundSpeed = beamFile.getWaterProperties().soundSpeed;
        SampleRange configuration = new SampleRange(
                horizontal,
                startHeading,
                elevationAngle,
                soundSpeed,
                frequency
        );

        TrackPoint trackPoint = new TrackPoint(
                beamData.longitude,
                beamData.latitude,
                beamData.heading
        );

        PingGrid pingGrid = switch (beamGroup.getConversionEquationType()) {
            case ConversionTypes.TYPE_1 -> SvConverter.convert(
                    ping, beamData, clockwise
            );

            case ConversionTypes.TYPE_2 -> SpConverter.convert(
                    ping, beamData, clockwise
            );

            // An unrecognized type fails the whole ping with DataException.
            default -> throw new DataException("Unknown conversion equation type: " + beamGroup.getConversionEquationType());
        };

        return new Ping(
                angleRange,
                pingSegment,
                NTDate.ntDateToTimeInMillis(beamData.ntTime),
                configuration,
                null,
                trackPoint,
                pingGrid,
                cache
        );
    }
}
