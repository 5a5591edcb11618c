/*
 * Builds one ping transform anchored at a selected ping and uses it to map each existing ping in a
 * window around a given ping to a position vector.
 */
package no.torteno.promus.lsss.beammask;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.datamanager.DataManager;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.util.transform.PingTransform;
import no.torteno.korona.util.transform.PingTransformWithTangent;
import no.torteno.tools.math.linalg.Vec3;

final class ReportData {
    private final PingTransform transform;

    ReportData(Ping selectedPing, DataManager dataManager) {
        this.transform = new PingTransformWithTangent(dataManager.getDataFileSet(), selectedPing);
    }

    final List<Vec3> collectTransforms(PingIndex pingIndex, DataManager dataManager, int pingHalfWindow) {
        List<Vec3> transformVectors = new ArrayList<>();
        // The window runs from pingNumber - h to pingNumber + h in ascending order; numbers with
        // no ping index are skipped, so h 2 gives at most five vectors and a negative h gives an
        // empty list.
        for (int delta = -pingHalfWindow; delta <= pingHalfWindow; delta++) {
            PingIndex windowIndex = dataManager.getDataFileSet().getPingIndexOrNull(pingIndex.getPingNumber() + delta);
            if (windowIndex != null) {
                transformVectors.add(this.transform.transform(windowIndex, 0.0f));
            }
        }
        return transformVectors;
    }
}
