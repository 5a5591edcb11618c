package no.torteno.korona.computation.broadband;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.ping.items.channel.BroadbandData;
import no.torteno.tools.range.FloatRange;

/**
 * Sv by frequency of a broadband channel: the spectrum of its complex (sector mean) samples within a depth
 * window, scaled so that its mean is the window's mean linear Sv.
 */
public final class BroadbandSvByFrequency {
	private final BroadbandData data;

	public BroadbandSvByFrequency(BroadbandData data) {
		this.data = data;
	}

	/**
	 * Windows of a size stepping through a depth range, each within the range and spanning at least the given
	 * number of samples.
	 */
	public List<FloatRange> windowDepthRanges(FloatRange depthRange, float size, float step, int minSamples) {
		List<FloatRange> windows = new ArrayList<>();
		for (float d = depthRange.min(); d + size <= depthRange.max() && step > 0; d += step) {
			int[] samples = sampleSpan(FloatRange.of(d, d + size));
			if (samples[1] - samples[0] >= minSamples) {
				windows.add(FloatRange.of(d, d + size));
			}
		}
		return windows;
	}

	/** The samples (first inclusive, last exclusive) of the channel within a depth window. */
	private int[] sampleSpan(FloatRange depths) {
		float top = data.getHeaveCorrectedTransducerDepth();
		int first = Math.max(0, (int) Math.ceil(data.rangeToSampleIndexAsFloat(depths.min() - top)));
		int last = Math.min(data.getCount(), (int) Math.ceil(data.rangeToSampleIndexAsFloat(depths.max() - top)));
		return new int[] { first, Math.max(first, last) };
	}

	/**
	 * The linear Sv at the frequencies (Hz, ascending) of the spectrum of the samples in the depth window that
	 * lie in the frequency range: the baseband spectrum is centred on the channel's frequency and spans its
	 * sampling rate. Empty if the window holds no samples.
	 */
	public float[] calculate(FloatRange depthWindow, FloatRange frequencyRange) {
		int[] span = sampleSpan(depthWindow);
		int n = span[1] - span[0];
		if (n < 1) {
			return new float[0];
		}
		float[] samples = data.getComplexSamples();
		int sectors = data.getSectorCount();
		double[] re = new double[n];
		double[] im = new double[n];
		double meanPower = 0;
		for (int k = 0; k < n; k++) {
			for (int s = 0; s < sectors; s++) {
				int i = 2 * ((span[0] + k) * sectors + s);
				re[k] += samples[i] / sectors;
				im[k] += samples[i + 1] / sectors;
			}
			meanPower += (re[k] * re[k] + im[k] * im[k]) / n;
		}
		float[] sv = data.getPowerData().getSv();
		double meanSv = 0;
		for (int k = span[0]; k < span[1]; k++) {
			meanSv += sv[k] / n;
		}
		double rate = data.getSampleInterval() > 0 ? 1.0 / data.getSampleInterval() : 0.0;
		List<float[]> bins = new ArrayList<>(); // frequency, Sv
		for (int m = 0; m < n; m++) {
			double f = data.getFrequency() + (m < (n + 1) / 2 ? m : m - n) * rate / n;
			if (!frequencyRange.containsIncludingEnd((float) f)) {
				continue;
			}
			double xr = 0;
			double xi = 0;
			for (int k = 0; k < n; k++) {
				double a = -2 * Math.PI * m * k / n;
				xr += re[k] * Math.cos(a) - im[k] * Math.sin(a);
				xi += re[k] * Math.sin(a) + im[k] * Math.cos(a);
			}
			double power = (xr * xr + xi * xi) / n;
			bins.add(new float[] { (float) f, (float) (meanPower > 0 ? meanSv * power / meanPower : 0) });
		}
		bins.sort((a, b) -> Float.compare(a[0], b[0]));
		float[] result = new float[bins.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = bins.get(i)[1];
		}
		return result;
	}
}
