package no.torteno.lsss.framework.config.survey.data;

import java.util.List;
import java.util.Map;

import no.torteno.korona.data.track.SegmentHandle;

/**
 * The data files that a data configuration selected, of each data type, to be opened together.
 */
public final class DataSetLoader {

	private final Map<DataType, List<SegmentHandle>> handles;

	public DataSetLoader(Map<DataType, List<SegmentHandle>> handles) {
		this.handles = Map.copyOf(handles);
	}

	public List<SegmentHandle> getSegmentHandles(DataType type) {
		return handles.getOrDefault(type, List.of());
	}
}
