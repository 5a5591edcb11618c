/*
 * Collects existing schools whose masks hit either end of a newly grown school, walking backward
 * from its first ping and forward from its last. At each step it loads the next ping in that
 * direction from a fresh snapshot, maps the end mask into that ping with a Transform, and keeps
 * each school whose mask in that ping BeamGeometry.anyHit reports as overlapping.
 */
package no.torteno.schoolgrowth;

import java.util.ArrayList;
import java.util.List;

import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;
import no.torteno.profos.data.Direction;
import no.torteno.beam.transform.Transform;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.profos.schools.model.School;
import no.torteno.profos.schools.model.SchoolManager;
import no.torteno.mask.filter.MaskRegistry;
import no.torteno.mask.filter.SchoolDetectionConfig;
import no.torteno.app.view.BeamGeometry;

/**
 * Finds existing schools that hit a grown school in the pings before its first ping and
 * after its last ping, looking up to the configured number of missing pings plus one away.
 */
final class NeighbourFinder {

    private final SchoolManager settingsSource;
    private final ProfosTransducerParameters beamConfig;
    private final SchoolDetectionConfig limits;

    NeighbourFinder(SchoolManager settingsSource, ProfosTransducerParameters beamConfig, SchoolDetectionConfig limits) {
        this.settingsSource = settingsSource;
        this.beamConfig = beamConfig;
        this.limits = limits;
    }

    /**
     * Both ends are searched even for a one-ping school, where first and last are the same key. A
     * school matched at both ends or at several steps is added once per match, so the list can
     * hold repeats.
     */
    List<School> findNeighbours(MaskRegistry schoolObj) {
        SonarFile first = schoolObj.getMasks().firstKey();
        SonarFile last = schoolObj.getMasks().lastKey();
        List<School> result = new ArrayList<>();
        addNeighbours(result, schoolObj, first, Direction.BACKWARD);
        addNeighbours(result, schoolObj, last, Direction.FORWARD);
        return result;
    }

    private void addNeighbours(List<School> result, MaskRegistry schoolObj, SonarFile last, Direction neg) {
        BeamMaskSet firstMask = schoolObj.getMask(last);
        if (firstMask == null) return;  // no mask at this end of the school
        Ping trailing = settingsSource.loadSnapshot().getPing(last);
        Ping current = trailing;
        // Runs maxMissingPings + 1 steps, so a setting of 2 inspects up to 3 pings in the given
        // direction.
        for (int i = 0; i <= limits.maxMissingPings.getIntValue(); i++) {
            current = settingsSource.loadSnapshot().loadNeighborPing(current.getId(), neg);
            if (current == null) break;  // no more pings in this direction
            Ping finalCurrent = current;
            // The transform always starts from the school's end ping rather than the previous
            // step, so farther pings are compared directly with firstMask.
            Transform lookup = Transform.create(beamConfig, trailing, finalCurrent);
            settingsSource.findSchoolsWith(current.getId()).filter(m -> {
                BeamMaskSet prevMask = m.getMask().getMask(finalCurrent.getId());
                return prevMask != null && BeamGeometry.anyHit(firstMask, lookup, prevMask);
            }).forEach(result::add);
        }
    }
}
