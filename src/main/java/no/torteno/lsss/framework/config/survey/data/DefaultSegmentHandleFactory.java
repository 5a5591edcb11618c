/*
 * Turns a folder listing into segment handles. It drops the directories, passes the remaining
 * files to korona's data format manager, and returns the handles in their natural order.
 */
package no.torteno.lsss.framework.config.survey.data;

import java.util.Collection;
import java.util.List;

import no.torteno.korona.data.track.SegmentHandle;
import no.torteno.lsss.LSSS;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.io.FileInfo;

/**
 * Makes segment handles of the files that korona's data formats recognise; folders are skipped.
 */
public final class DefaultSegmentHandleFactory implements SegmentHandleFactory {

	private final LSSS lsss;

	public DefaultSegmentHandleFactory(LSSS lsss) {
		this.lsss = lsss;
	}

	@Override
	public List<SegmentHandle> createSegmentHandles(Collection<FileInfo> files, AsyncHandle async) {
		// The manager's result is copied into an ArrayList so it can be sorted in place, whatever
		// kind of list the manager returns.
		List<SegmentHandle> handles = new java.util.ArrayList<>(lsss.getKorona().getDataFormatManager()
				.createSegmentHandles(files.stream().filter(f -> !f.isDirectory()).map(FileInfo::file).toList(), async));
		// A null comparator sorts by natural ordering. This needs SegmentHandle to be Comparable,
		// otherwise the sort throws ClassCastException.
		handles.sort(null);
		return handles;
	}
}
