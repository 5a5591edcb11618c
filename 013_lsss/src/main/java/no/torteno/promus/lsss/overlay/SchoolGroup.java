package no.torteno.promus.lsss.overlay;

import java.util.List;

import no.torteno.promus.lsss.engine.state.MapSelection;

record SchoolGroup(MapSelection entry, List<SchoolMarkerShape> points) {
}
