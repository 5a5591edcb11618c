package no.torteno.schoolgrowth;

import no.torteno.profos.data.FileSequence;
import no.torteno.profos.data.PingNavigator;
import no.torteno.profos.data.SonarFile;
import no.torteno.mask.filter.MaskRegistry;
import no.torteno.mask.filter.SchoolDetectionConfig;

/**
 * Accepts schools spanning at least the configured minimum number of pings that have the
 * mode of the school's first ping.
 */
final class GroupCountRule extends PathRule {

    GroupCountRule() { super(turquoiseColor); }

    @Override
    boolean matchesPath(MaskRegistry reg, SchoolDetectionConfig cfg, PingNavigator grid) {
        // firstKey and lastKey need a non-empty registry; grow skips empty results before calling
        // path rules.
        SonarFile first = reg.getMasks().firstKey();
        SonarFile last  = reg.getMasks().lastKey();
        FileSequence box = grid.getBoundingBox();
        // Translate the first and last ping IDs to their position in the ordered ping list.
        int firstIdx = box.indexOf(first);
        int lastIdx = box.indexOf(last);
        // The range spans first to last inclusive, so pings inside it count even without a school
        // mask. Example: minimum 3 and five same-mode pings in range: counting stops at 3, and 3
        // >= 3 accepts.
        long found = box.getPings().subList(firstIdx, lastIdx + 1)
                // Keep only pings that have the same mode as the first ping.
                .stream().filter(p -> p.getMode() == first.getMode())
                // Stop counting early once the minimum has been reached.
                .limit(cfg.minPingCount.getIntValue())
                .count();
        return found >= cfg.minPingCount.getIntValue();
    }
}
