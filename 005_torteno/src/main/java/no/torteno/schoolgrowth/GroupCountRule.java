package no.torteno.schoolgrowth;

import no.torteno.app.data.ping.BoundingBox;
import no.torteno.app.data.ping.MapModel;
import no.torteno.app.data.ping.PingId;
import no.torteno.mask.filter.MaskRegistry;
import no.torteno.mask.filter.SchoolDetectionConfig;

/**
 * Accepts schools spanning at least the configured minimum number of pings that have the
 * mode of the school's first ping.
 */
final class GroupCountRule extends PathRule {

    GroupCountRule() { super(turquoiseColor); }

    @Override
    boolean matchesPath(MaskRegistry reg, SchoolDetectionConfig cfg, MapModel grid) {
        PingId first = reg.getMasks().firstKey();
        PingId last  = reg.getMasks().lastKey();
        BoundingBox box = grid.getBoundingBox();
        // Translate the first and last ping IDs to their position in the ordered ping list.
        int firstIdx = box.indexOf(first);
        int lastIdx = box.indexOf(last);
        long found = box.getPings().subList(firstIdx, lastIdx + 1)
                // Keep only pings that have the same mode as the first ping.
                .stream().filter(p -> p.getMode() == first.getMode())
                // Stop counting early once the minimum has been reached.
                .limit(cfg.minPingCount.getIntValue())
                .count();
        return found >= cfg.minPingCount.getIntValue();
    }
}
