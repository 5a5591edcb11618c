/*
 * Accepts a sample only when its depth lies within an inclusive range. The depth is derived from
 * the ping's steering configuration and the sample index. Pings with no steering configuration
 * item are rejected, not passed.
 */
package no.torteno.prombe.lsss.engine.school.filter;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.prombe.lsss.engine.core.PingGeometry;
import no.torteno.prombe.lsss.engine.grow.ChannelSample;
import no.torteno.tools.range.FloatRange;

import org.jspecify.annotations.Nullable;

public final class DepthFilter implements PointFilter {

    private final FloatRange depthRange;

    public DepthFilter(FloatRange depthRange) {
        this.depthRange = depthRange;
    }

    @Override
    public boolean canGoTo(Ping ping, PowerData power, ChannelSample pt, @Nullable RejectionLog rejectionLog) {
        // Steering angles are needed to build the beam direction that turns a sample index into a
        // depth.
        @Nullable SteeringPingItem beamAngles = ping.getPingConfiguration().getConfigurationItem(SteeringPingItem.class);
        if (beamAngles == null) {
            if (rejectionLog != null) {
                rejectionLog.addMessage("Not PROMBE data");
            }
            return false;
        }
        // Despite its name, this holds the sample's depth as returned by the beam direction, not
        // its range.
        float dataRange = PingGeometry.createBeamDirection(beamAngles, power).getSampleDepth(pt.sampleIndex());
        if (dataRange < depthRange.min()) {
            if (rejectionLog != null) {
                rejectionLog.addMessage("Depth is too small: " + dataRange + ". Required minimum: " + depthRange.min());
            }
            return false;
        }
        if (dataRange > depthRange.max()) {
            if (rejectionLog != null) {
                rejectionLog.addMessage("Depth is too large: " + dataRange + ". Required maximum: " + depthRange.max());
            }
            return false;
        }
        return true;
    }

}
