package no.torteno.korona.util.bottomdetection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.korona.data.ping.items.channel.PowerData;

/**
 * Bottom detection in the manner of the EK500: the bottom is the first sample, between the minimum and
 * maximum depths and within each channel's search range, whose Sv reaches the minimum level.
 */
public final class Algorithms {

	/** The index of the sample at a range of a channel. */
	public interface RangeToIndex {
		int apply(ChannelData data, float range);
	}

	/** The range of a sample of a channel. */
	public interface IndexToRange {
		float apply(ChannelData data, int index);
	}

	/** The index of the sample at a depth of a channel. */
	public interface DepthToIndex {
		int apply(ChannelData data, float depth);
	}

	/** Bottom ranges, one per channel (index channel - 1). */
	public record BottomRanges(float[] channelRanges) {
	}

	private final RangeToIndex rangeToIndex;
	private final IndexToRange indexToRange;
	private final DepthToIndex depthToIndex;
	private final float minLevel;
	private final float minDepth;
	private final float maxDepth;
	private final Map<Integer, Float> maxRanges;
	private final int searchWindow;

	/**
	 * @param maxRanges the initial search range of each channel
	 * @param searchWindow if not negative, the number of samples below a found bottom that the next search
	 *            of that channel reaches; if negative, the search ranges stay as given
	 */
	public Algorithms(RangeToIndex rangeToIndex, IndexToRange indexToRange, DepthToIndex depthToIndex, float minLevel,
			float minDepth, float maxDepth, Map<Integer, Float> maxRanges, int searchWindow) {
		this.rangeToIndex = rangeToIndex;
		this.indexToRange = indexToRange;
		this.depthToIndex = depthToIndex;
		this.minLevel = minLevel;
		this.minDepth = minDepth;
		this.maxDepth = maxDepth;
		this.maxRanges = new HashMap<>(maxRanges);
		this.searchWindow = searchWindow;
	}

	/** The smallest range at which any of the channels detects the bottom; infinity (beyond every range) if none does. */
	public float findBottomByEK500(List<PowerData> powers) {
		float bottom = Float.POSITIVE_INFINITY;
		for (PowerData pd : powers) {
			float[] logSv = pd.getLogSv();
			int start = Math.max(0, depthToIndex.apply(pd, minDepth));
			int end = Math.min(logSv.length, Math.min(depthToIndex.apply(pd, maxDepth),
					rangeToIndex.apply(pd, maxRanges.getOrDefault(pd.getChannel(), Float.MAX_VALUE))));
			for (int i = start; i < end; i++) {
				if (logSv[i] >= minLevel) {
					float range = indexToRange.apply(pd, i);
					if (range < bottom) {
						bottom = range;
					}
					if (searchWindow >= 0) {
						maxRanges.put(pd.getChannel(), indexToRange.apply(pd, i + searchWindow));
					}
					break;
				}
			}
		}
		return bottom;
	}

	/** The ranges moved up by the backstep distance, placed by channel among the given number of channels. */
	public BottomRanges backstepRanges(Map<PowerData, Float> ranges, int channelCount, float backstep) {
		float[] result = new float[channelCount];
		ranges.forEach((pd, range) -> {
			if (pd.getChannel() >= 1 && pd.getChannel() <= channelCount) {
				result[pd.getChannel() - 1] = range - backstep;
			}
		});
		return new BottomRanges(result);
	}
}
