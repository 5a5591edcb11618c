package no.torteno.korona.data.formats.ek60.calibration;

import java.util.List;
import java.util.Optional;

import no.torteno.korona.data.ping.items.configuration.RawFileTransducer;

import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * The calibration of the channels of one transducer type from a start time on: an {@code <entry>} of the
 * calibration file, with {@code <channel>} elements and a {@code <default>} element.
 */
public final class CalibrationEntry {

	static final CalibrationEntry EMPTY = new CalibrationEntry(null);
	private final @Nullable Element element;

	CalibrationEntry(@Nullable Element element) {
		this.element = element;
	}

	/** Start of the entry in milliseconds since 1970 (attribute {@code start}, ISO instant); 0 if none. */
	long getStartMillis() {
		String start = element != null ? element.attributeValue("start") : null;
		return start != null ? java.time.Instant.parse(start).toEpochMilli() : 0L;
	}

	/** The values of the {@code <default>} element, for every channel. */
	public ChannelCalibration getDefaultChannelCalibration() {
		Element d = element != null ? element.element("default") : null;
		return d != null ? new ChannelCalibration(d) : ChannelCalibration.EMPTY;
	}

	public Optional<ChannelCalibration> getChannelCalibration(RawFileTransducer transducer, int channel) {
		return getChannelCalibration(channel, "", transducer.getKHz(), transducer.getChannelId());
	}

	/**
	 * The first {@code <channel>} element whose attributes that are given all match: {@code number} the
	 * channel number, {@code name} the beam name or channel id, {@code frequency} the frequency in kHz.
	 */
	public Optional<ChannelCalibration> getChannelCalibration(int channel, String beamName, float kHz, @Nullable String channelId) {
		if (element == null) {
			return Optional.empty();
		}
		List<Element> channels = element.elements("channel");
		for (Element c : channels) {
			String number = c.attributeValue("number");
			String name = c.attributeValue("name");
			String frequency = c.attributeValue("frequency");
			if ((number == null || Integer.parseInt(number) == channel)
					&& (name == null || name.equals(beamName) || name.equals(channelId))
					&& (frequency == null || Math.abs(Float.parseFloat(frequency) - kHz) < 1e-3f)) {
				return Optional.of(new ChannelCalibration(c));
			}
		}
		return Optional.empty();
	}
}
