/*
 * Supplies the geographic positions of the ping indices in the data manager's current file set as
 * a stream of points.
 */
package no.torteno.school.ui;

import java.util.Objects;
import java.util.stream.Stream;

import no.torteno.korona.data.datamanager.DataManager;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.profos.data.GeoPointSource;
import no.privenix.lsss.api.util.GeoPoint;

/**
 * Class to convert a collection of {@link PingIndex} instances into geographical positions.
 *
 */
public final class PingPositionProvider implements GeoPointSource {

    private final DataManager dataManager;

    public PingPositionProvider(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    @Override
    public Stream<GeoPoint> points() {
        // Pings without a position map to null and are dropped, so the stream can be shorter than
        // the ping list.
        return dataManager.getDataFileSet().getPingIndices().stream()
                .map(PingIndex::getGeographicalPosition)
                .filter(Objects::nonNull);
    }

}
