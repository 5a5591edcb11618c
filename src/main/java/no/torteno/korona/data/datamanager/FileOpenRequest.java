package no.torteno.korona.data.datamanager;

import java.util.List;

import no.torteno.korona.data.track.SegmentHandle;
import no.torteno.tools.concurrent.AsyncHandle;

/**
 * A request to open segments as the data of a data manager; its handle cancels the opening or waits for it.
 */
public final class FileOpenRequest {

	private final List<SegmentHandle> segments;
	private final AsyncHandle asyncHandle = new AsyncHandle();

	public FileOpenRequest(List<? extends SegmentHandle> segments) {
		this.segments = List.copyOf(segments);
	}

	public List<SegmentHandle> getSegments() {
		return segments;
	}

	public AsyncHandle getAsyncHandle() {
		return asyncHandle;
	}
}
