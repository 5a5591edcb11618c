/*
 * Holds chosen report identifiers in a public, mutable set that keeps insertion order.
 */
package no.torteno.prombe.lsss.engine.database.reports.selection;

import java.util.LinkedHashSet;
import java.util.Set;

/// Selected reports.
public final class SelectionSettings {

    public Set<Integer> selectedReports = new LinkedHashSet<>();
}
