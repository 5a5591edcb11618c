/*
 * Turns a collection of data files into segment handles. Directories become index-based handles,
 * files whose names end in .nc become NetCDF handles, and every other file is gathered and passed
 * to the data format manager as one batch. The combined list is then sorted by the handles'
 * natural order.
 */
package no.torteno.profos.data;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import no.torteno.korona.data.DataFormatManager;
import no.torteno.korona.data.track.SegmentHandle;
import no.torteno.lsss.framework.config.survey.data.SegmentHandleFactory;
import no.torteno.echo.netcdf.raw.NetcdfSegmentHandle;
import no.torteno.echo.ping.idx.IdxSegmentHandle;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.io.FileInfo;

public final class ProfosSegmentHandleFactory implements SegmentHandleFactory {
    private final DataFormatManager dataFormatManager;

    public ProfosSegmentHandleFactory(DataFormatManager dataFormatManager) {
        this.dataFormatManager = dataFormatManager;
    }

    @Override
    public List<SegmentHandle> createSegmentHandles(Collection<FileInfo> files, AsyncHandle async) {
        List<SegmentHandle> result = new ArrayList<>();
        List<Path> nonNetCDF = new ArrayList<>();
        for (var info : files) {
            // On cancellation the handles built so far are discarded and an empty list is
            // returned.
            if (async.isCancelled()) {
                return List.of();
            }
            if (info.isDirectory()) {
                result.add(new IdxSegmentHandle(info.file(), dataFormatManager.getDatagramTypeManager()));
            } else if (info.getFileName().endsWith(".nc")) {
                result.add(new NetcdfSegmentHandle(info.file()));
            } else {
                nonNetCDF.add(info.file());
            }
        }
        result.addAll(dataFormatManager.createSegmentHandles(nonNetCDF, async));
        // A null comparator sorts by natural ordering, so handles from both sources end up
        // interleaved in one order.
        result.sort(null);
        return result;
    }
}
