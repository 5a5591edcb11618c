package no.torteno.promus.lsss.engine.database.selection;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Holds the selected reports.
 */
public final class ReportSelection {
    
    /** Set of selected reports. */
    public final Set<Integer> selectedReports = new LinkedHashSet<>();
    
}
