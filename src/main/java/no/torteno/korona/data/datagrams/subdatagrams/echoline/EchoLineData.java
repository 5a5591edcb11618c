package no.torteno.korona.data.datagrams.subdatagrams.echoline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.torteno.korona.data.datagrams.BaseDatagram;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.korona.data.ping.items.channel.PowerData;

import org.jspecify.annotations.Nullable;

/**
 * The channel data of a beam reduced to echo lines: runs of samples above a threshold, the rest left out.
 * In a raw file it is written as Sv data with zero Sv outside the lines.
 */
public final class EchoLineData extends ChannelData {

	/** A run of linear Sv samples from sample {@code startSample} on, with their electrical angles if any. */
	public record EchoLine(int startSample, float[] sv, float @Nullable [] angles) {
	}

	private final List<EchoLine> echoLines;

	public EchoLineData(ChannelData source, List<EchoLine> echoLines) {
		super(source);
		this.echoLines = new ArrayList<>(echoLines);
	}

	public List<EchoLine> getEchoLines() {
		return echoLines;
	}

	@Override
	public String getDataTypeName() {
		return "Echo lines";
	}

	@Override
	public EchoLineData makeCopy() {
		return new EchoLineData(this, echoLines);
	}

	/** The Sv samples: those of the lines, zero elsewhere. */
	@Override
	public PowerData getPowerData() {
		PowerData data = new PowerData(this);
		float[] sv = new float[getCount()];
		for (EchoLine line : echoLines) {
			int n = Math.max(0, Math.min(line.sv().length, sv.length - line.startSample()));
			System.arraycopy(line.sv(), 0, sv, line.startSample(), n);
		}
		data.setSv(sv);
		data.setReadOnly(this);
		return data;
	}

	@Override
	public void removeAngles() {
		throwExceptionIfReadOnly();
		echoLines.replaceAll(line -> new EchoLine(line.startSample(), line.sv(), null));
	}

	@Override
	public void reduceData(int start, int end) {
		throwExceptionIfReadOnly();
		List<EchoLine> reduced = new ArrayList<>();
		for (EchoLine line : echoLines) {
			int from = Math.max(line.startSample(), start);
			int to = Math.min(line.startSample() + line.sv().length, end);
			if (from < to) {
				int i = from - line.startSample();
				float[] angles = line.angles();
				reduced.add(new EchoLine(from - start, Arrays.copyOfRange(line.sv(), i, to - line.startSample()),
						angles != null ? Arrays.copyOfRange(angles, 2 * i, 2 * (to - line.startSample())) : null));
			}
		}
		echoLines.clear();
		echoLines.addAll(reduced);
		setOffset(getOffset() + start);
		setCount(end - start);
	}

	@Override
	public List<BaseDatagram> toDatagrams() {
		return getPowerData().toDatagrams();
	}
}
