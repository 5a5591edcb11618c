package no.torteno.prombe.lsss.engine.database.scatter;

import java.util.List;
import java.util.Map;

/**
 * Gives the samples of a channel to the acoustic categories of the schools that hold them.
 */
final class AssignmentResolver {

    private final List<MaskedAssignment> assignments;

    AssignmentResolver(List<MaskedAssignment> assignments) {
        this.assignments = assignments;
    }

    /**
     * Adds a sample to a cell: its sV is shared among the categories of the first school whose mask holds it, or
     * goes to category 0 if no school does.
     */
    void addSample(CellWeight cell, float sv, int sample, float frequency) {
        cell.count++;
        cell.frequency += frequency;
        cell.total += sv;
        for (MaskedAssignment assignment : assignments) {
            if (assignment.mask().contains(sample)) {
                for (Map.Entry<Integer, Float> share : assignment.shares().entrySet()) {
                    cell.values.merge(share.getKey(), (double) sv * share.getValue(), Double::sum);
                }
                return;
            }
        }
        cell.values.merge(0, (double) sv, Double::sum);
    }
}
