package no.torteno.lsss.util.phantom;

import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import no.torteno.korona.data.track.SegmentHandle;

/**
 * Helpers of phantom echogram data.
 */
public final class PhantomUtils {

	private PhantomUtils() {
	}

	/**
	 * Pairs each raw file with the phantom file that preprocessing made of it: the one with the same base name.
	 */
	public static NavigableMap<SegmentHandle, SegmentHandle> getRawToPhantom(List<SegmentHandle> phantom,
			List<SegmentHandle> raw) {
		Map<String, SegmentHandle> byName = phantom.stream()
				.collect(Collectors.toMap(SegmentHandle::getBaseName, Function.identity(), (a, b) -> a));
		NavigableMap<SegmentHandle, SegmentHandle> result = new TreeMap<>();
		for (SegmentHandle r : raw) {
			SegmentHandle p = byName.get(r.getBaseName());
			if (p != null)
				result.put(r, p);
		}
		return result;
	}
}
