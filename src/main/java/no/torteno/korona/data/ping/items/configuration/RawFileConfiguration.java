package no.torteno.korona.data.ping.items.configuration;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.datagrams.DatagramPingItem;
import no.torteno.korona.data.datagrams.DatagramType;
import no.torteno.korona.data.formats.ek60.calibration.CalibrationFile;
import no.torteno.korona.data.formats.ek60.io.ByteBufferUtils;

import org.jspecify.annotations.Nullable;

/**
 * The configuration datagram (CON0) that starts an EK60 raw file: survey, transect and sounder names,
 * version and the transducers, one per channel. It also knows the file it came from.
 */
public final class RawFileConfiguration extends DatagramPingItem {

	public static final DatagramType DATAGRAM_TYPE = DatagramType.simple("CON0", RawFileConfiguration::new);
	private String surveyName = "";
	private String transectName = "";
	private String sounderName = "";
	private String version = "";
	private final List<RawFileTransducer> transducers = new ArrayList<>();
	private @Nullable Path dataFile;
	private @Nullable CalibrationFile calibrationFile;

	public RawFileConfiguration(long ntDate) {
		super(ntDate);
	}

	public RawFileConfiguration(long ntDate, ByteBuffer b) {
		super(ntDate);
		surveyName = ByteBufferUtils.readCString(b, 128);
		transectName = ByteBufferUtils.readCString(b, 128);
		sounderName = ByteBufferUtils.readCString(b, 128);
		version = ByteBufferUtils.readCString(b, 30);
		b.position(b.position() + 98);
		int count = b.getInt();
		for (int i = 0; i < count; i++) {
			transducers.add(RawFileTransducer.read(b));
		}
	}

	@Override
	public void write(ByteBuffer b) {
		ByteBufferUtils.writeCString(b, surveyName, 128);
		ByteBufferUtils.writeCString(b, transectName, 128);
		ByteBufferUtils.writeCString(b, sounderName, 128);
		ByteBufferUtils.writeCString(b, version, 30);
		b.put(new byte[98]);
		b.putInt(transducers.size());
		transducers.forEach(t -> t.write(b));
	}

	@Override
	public DatagramType getDatagramType() {
		return DATAGRAM_TYPE;
	}

	@Override
	public RawFileConfiguration makeCopy() {
		RawFileConfiguration copy = (RawFileConfiguration) super.makeCopy();
		copy.dataFile = dataFile;
		copy.calibrationFile = calibrationFile;
		return copy;
	}

	/** The transducers; the list may be changed. */
	public List<RawFileTransducer> getTransducers() {
		return transducers;
	}

	public int getTransducerCount() {
		return transducers.size();
	}

	/** Adds a channel with the settings of {@code template}, and returns its transducer. */
	public RawFileTransducer newChannel(RawFileTransducer template) {
		RawFileTransducer transducer = new RawFileTransducer(template);
		transducers.add(transducer);
		return transducer;
	}

	public void clearChannels() {
		transducers.clear();
	}

	/** The raw file this configuration was read from, if any. */
	public @Nullable Path getDataFile() {
		return dataFile;
	}

	public void setDataFile(@Nullable Path dataFile) {
		this.dataFile = dataFile;
		calibrationFile = null;
	}

	/** The calibration file (ek60calibration.xml) beside the data file; an empty one for data without a file. */
	public CalibrationFile getCalibrationFile() {
		if (calibrationFile == null) {
			Path dir = dataFile != null ? dataFile.toAbsolutePath().getParent() : null;
			calibrationFile = dir != null ? CalibrationFile.forDirectory(dir) : new CalibrationFile(null);
		}
		return calibrationFile;
	}

	public String getSurveyName() {
		return surveyName;
	}

	public void setSurveyName(String surveyName) {
		this.surveyName = surveyName;
	}

	public String getTransectName() {
		return transectName;
	}

	public void setTransectName(String transectName) {
		this.transectName = transectName;
	}

	public String getSounderName() {
		return sounderName;
	}

	public void setSounderName(String sounderName) {
		this.sounderName = sounderName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String toStringExtra() {
		return sounderName + ", " + transducers.size() + " transducers";
	}
}
