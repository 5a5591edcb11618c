package no.torteno.lsss.framework.config.survey.data;

import java.util.Collection;
import java.util.List;

import no.torteno.korona.data.track.SegmentHandle;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.io.FileInfo;

/**
 * Makes the segment handles (the openable data files) of the files listed in a data folder.
 */
public interface SegmentHandleFactory {

	List<SegmentHandle> createSegmentHandles(Collection<FileInfo> files, AsyncHandle async);
}
