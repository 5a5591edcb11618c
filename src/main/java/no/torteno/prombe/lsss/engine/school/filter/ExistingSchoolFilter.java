/*
 * Rejects samples that already lie inside a known school. The constructor merges the masks of all
 * schools into one beam mask set per ping, and addSchools can merge in more later. A sample is
 * tested by finding its ping, then the mask of its channel, then its sample index.
 */
package no.torteno.prombe.lsss.engine.school.filter;

import java.util.HashMap;
import java.util.Map;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.prombe.lsss.engine.output.BeamMaskSet;
import no.torteno.prombe.lsss.engine.output.PingMasks;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.prombe.lsss.engine.output.SchoolManager;
import no.torteno.prombe.lsss.engine.grow.ChannelSample;

import org.jspecify.annotations.Nullable;

public final class ExistingSchoolFilter implements PointFilter {

    /**
     * Holds the merged masks per ping; a ping with no entry holds no school, so all its samples
     * pass.
     */
    private final Map<PingIndex, BeamMaskSet> schoolMasks;

    public ExistingSchoolFilter(SchoolManager schoolManager) {
        schoolMasks = new HashMap<>();
        schoolManager.getSchools()
                .stream()
                .map(School::getMask)
                .forEach(this::addSchools);
    }

    @Override
    public boolean canGoTo(Ping ping, PowerData data, ChannelSample pt, @Nullable RejectionLog rejectionLog) {
        @Nullable BeamMaskSet schoolMask = schoolMasks.get(ping.getPingIndex());
        if (schoolMask == null) {
            return true;
        }
        @Nullable BeamMask sectorMask = schoolMask.getMask(pt.channel());
        if (sectorMask != null && sectorMask.contains(pt.sampleIndex())) {
            if (rejectionLog != null) {
                rejectionLog.addMessage("Point is inside existing school");
            }
            return false;
        }
        return true;
    }

    public void addSchools(PingMasks pingMasks) {
        pingMasks.getMasks().forEach((pingIndex, mask) -> {
            @Nullable BeamMaskSet allMasks = schoolMasks.get(pingIndex);
            if (allMasks == null) {
                // The first mask seen for a ping is stored as a copy. Later masks for that ping
                // are merged into the stored set, never into the mask passed in.
                schoolMasks.put(pingIndex, mask.copy());
            } else {
                allMasks.mergeFrom(mask);
            }
        });
    }

}
