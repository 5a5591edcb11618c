/*
 * Pairs a school candidate with its visible map markers.
 */
package no.torteno.promus.lsss.overlay;

import java.util.List;

import no.torteno.promus.lsss.engine.candidates.SchoolCandidate;

record SchoolGroup(SchoolCandidate entry, List<SchoolMarkerShape> points) {
}
