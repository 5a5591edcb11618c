package no.torteno.echo.netcdf.raw;

import java.io.Closeable;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import no.torteno.korona.data.DataException;
import no.torteno.korona.data.ping.DefaultPingIndex;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.profos.data.SonarFile;
import no.torteno.tools.netcdf.NetcdfUtils;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

import ucar.nc2.Group;
import ucar.nc2.NetcdfFile;
import ucar.nc2.dataset.NetcdfDataset;

/**
 * A SONAR-netCDF4 file (or its NcML form) of a PROFOS sonar: the horizontal and vertical beam groups under
 * {@code Sonar}, the water properties of {@code Environment} and the navigation of {@code Platform}. Its pings
 * are sonar files in time order; pings of the groups at the same time share one ping index.
 */
public final class BeamNetcdfFile implements Closeable {
    private final Path path;
    private final NetcdfFile file;
    private final WaterProperties waterProperties;
    private final NavigationVariables navigation;
    private final List<BeamGroup> beamGroups = new ArrayList<>();
    private final List<PingSegment> beams = new ArrayList<>();

    public BeamNetcdfFile(Path path) {
        this.path = path;
        try {
            // openFile accepts NcML as well as netCDF. Failure to open becomes a DataException
            // naming the path.
            file = NetcdfDataset.openFile(path.toString(), null);
        } catch (IOException e) {
            throw new DataException("Cannot open " + path + ": " + e.getMessage(), e);
        }
        Group root = file.getRootGroup();
        // Environment, Platform and Sonar groups are required; group throws DataException when one
        // is missing.
        waterProperties = new WaterProperties(group(root, "Environment"));
        navigation = new NavigationVariables(group(root, "Platform"));
        record Entry(BeamGroup group, int ping) {
        }
        List<Entry> entries = new ArrayList<>();
        // Only horizontal and vertical beam groups are read; other Sonar subgroups are skipped.
        for (Group g : group(root, "Sonar").getGroups()) {
            String mode = NetcdfUtils.findAttributeString(g, "beam_mode");
            if (mode.equals(BeamModes.HORIZONTAL) || mode.equals(BeamModes.VERTICAL)) {
                BeamGroup beamGroup = new BeamGroup(this, g);
                beamGroups.add(beamGroup);
                for (int i = 0; i < beamGroup.pingTimes.length; i++) {
                    entries.add(new Entry(beamGroup, i));
                }
            }
        }
        // List.sort is stable, so pings at equal times keep group order, then row order.
        entries.sort(Comparator.comparingLong(e -> e.group().pingTimes[e.ping()]));
        PingIndex index = null;
        long indexTime = 0;
        for (Entry e : entries) {
            long time = e.group().pingTimes[e.ping()];
            // A new index starts whenever the time changes, so pings at equal times share one
            // index object. Ping numbers run from 1 without gaps.
            if (index == null || time != indexTime) {
                double longitude = navigation.valueAt(navigation.longitude, time);
                double latitude = navigation.valueAt(navigation.latitude, time);
                // Only latitude is tested for NaN: a missing latitude gives the index no position.
                index = new DefaultPingIndex(NetcdfUtils.netcdfTimeToNTDate(time), index == null ? 1 : index.getPingNumber() + 1,
                        navigation.valueAt(navigation.distance, time), Double.isNaN(latitude) ? null : new GeoPoint(longitude, latitude));
                indexTime = time;
            }
            // The channel number of a segment is the row of its ping in its beam group
            beams.add(new PingSegment(e.group(), beams.size(), e.ping(), index));
        }
    }

    private Group group(Group parent, String name) {
        Group group = parent.findGroup(name);
        if (group == null) {
            throw new DataException("No group " + name + " in " + path);
        }
        return group;
    }

    public Path getPath() {
        return path;
    }

    WaterProperties getWaterProperties() {
        return waterProperties;
    }

    /** The pings of all beam groups in time order. */
    List<PingSegment> getBeams() {
        // Returns the internal list itself; NetcdfSegmentData keeps and shares it.
        return beams;
    }

    public List<SonarFile> getPathEntries() {
        // An unmodifiable copy typed as SonarFile.
        return List.copyOf(beams);
    }

    @Nullable BeamGroup getHorizontalBeamGroup() {
        // First horizontal group in file order, or null if there is none.
        return beamGroups.stream().filter(BeamGroup::isHorizontal).findFirst().orElse(null);
    }

    BeamData readBeamData(PingSegment segment) {
        // The channel number of a segment is its ping row, which BeamData uses to slice.
        return new BeamData(segment.getBeamGroup(), navigation, segment.getChannelNumber());
    }

    @Override
    public void close() {
        try {
            file.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
