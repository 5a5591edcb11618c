/*
 * Turns one ping file into a Ping. parseRawFile reads the whole file into a little-endian buffer,
 * and parseDatagrams walks its size-prefixed blocks. Inside each block, parseRecords reads
 * type-tagged records, and dispatchDatagram stores what they carry in the instance fields: the
 * ping header and its format, the beam arrays, the environment, the position and the time record.
 * Parsing must yield a header, a position and a time record. The beams are then scaled according
 * to the header kind and value type, and the calibration gain is subtracted. Problems that stop a
 * block early are collected in warnings instead of being thrown.
 */
package no.torteno.echo.ping;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.torteno.profos.data.EchoType;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.PingGrid;
import no.torteno.profos.data.SampleRange;
import no.torteno.profos.data.SonarCache;
import no.torteno.profos.data.SonarFile;
import no.torteno.profos.data.TrackPoint;
import no.torteno.korona.data.DataException;
import no.torteno.korona.data.formats.ek60.calibration.CalibrationFile;
import no.torteno.korona.data.formats.ek60.calibration.ChannelCalibration;
import no.torteno.tools.Utils;
import no.torteno.tools.io.FileUtils;
import no.torteno.tools.math.ArrayMath;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

public final class PingFileParser {

    /**
     * Length of each zero-filled placeholder beam that pads gaps in the beam index sequence.
     */
    static final int SAMPLE_COUNT = 64;
    private @Nullable SonarFile rawFile;
    private @Nullable DataFormat format;
    /**
     * Set once, at the first beam record, and then reused for the rest of the file; it is kept
     * apart from the header format.
     */
    private @Nullable DataFormat beamFormat; // format for beam data
    private @Nullable SectorPing ping;
    private @Nullable ChannelInfo environment;
    private @Nullable TrackPoint position;
    private @Nullable TimeRecord sensorConfig;
    private final List<float[]> beams = new ArrayList<>();
    /**
     * Each entry gives the reason one block was abandoned, so a ping can be returned even though
     * some data was skipped.
     */
    private final List<String> warnings = new ArrayList<>();

    /**
     * @param source the ping file
     * @param cache the sonar cache the ping is created for
     * @param valueType type to use for the ping
     * @return a ping
     */
    static Ping readPing(PathEntry source, SonarCache cache, EchoType valueType) {
        // A fresh parser is needed for each call, because parseRawFile may run only once per
        // instance.
        return new PingFileParser().parseRawFile(source, cache, valueType);
    }

    private static float computeGainScale(float temperature, float c) {
        // Evaluated left to right as (c / temperature) / 2; for example, c = 1500 with temperature
        // 5000 gives 0.15.
        return c / temperature / 2;
    }

    public List<String> getWarnings() {
        return warnings;
    }

    public Ping parseRawFile(PathEntry file, SonarCache cache, EchoType valueType) {
        // The fields still hold the previous file's records, so a second parse would mix two
        // files.
        if (rawFile != null) {
            throw new IllegalStateException();
        }
        rawFile = file;
        parseDatagrams(FileUtils.toByteBuffer(file.getPath2(), ByteOrder.LITTLE_ENDIAN));
        // Environment and beams are not checked here, so environment may still be null and the
        // beam list may be empty.
        if (ping == null || position == null || sensorConfig == null) {
            throw new DataException("Incomplete ping data");
        }

        SampleRange dimensions = ping.toPingInfo();
        float scale = computeGainScale(5000, dimensions.getSoundSpeed());
        // ScanStart headers (SP) are scaled by BeamRecord. StartOfPing headers (SH) use gain or
        // absorption compensation, chosen by valueType.
        float[][] grid = switch (ping) {
            case ScanStart start -> {
                yield BeamRecord.applyScale(beams, start);
            }

            case StartOfPing start -> {
                yield switch (valueType) {
                    case Sv -> SampleSet.compensateGain(beams, start, scale);
                    case TS -> SampleSet.compensateAbsorption(beams, start, scale);
                };
            }
        };
        Ping result = new Ping(
                ping.getSector(),
                file,
                sensorConfig.getTimestamp(),
                dimensions,
                environment,
                position,
                new PingGrid(grid, scale),
                cache);

        // This step runs after the Ping is built, because it needs the ping's path and time to
        // find the calibration entry.
        applyGainCalibration(result);

        return result;
    }

    private static void applyGainCalibration(Ping ping) {
        CalibrationFile calfile = CalibrationFile.forDirectory(ping.getId().getPath().getParent());
        // A position type of 0 selects the "omni" block; any other value selects "vertical".
        String transducerId = ping.getPositionInfo().getType() == 0 ? "omni"
                : "vertical";
        var caliBlock = calfile.getContent().getType(transducerId);
        var caliEntry = caliBlock.getEntry(ping.getTimeMillis());
        // A missing channel calibration falls back to EMPTY. If that has no gain, the grid stays
        // unchanged.
        ChannelCalibration channel = caliEntry.getChannelCalibration(0, "", 0, null).orElse(ChannelCalibration.EMPTY);
        channel.gain.ifPresent(g -> {
            float[][] grid = ping.getGrid().getGrid().getValues();
            for (float[] row : grid) {
                // Subtracts in place from every row; a gain of 2.5 turns -60 into -62.5.
                ArrayMath.add(row, -g);
            }
        });
    }

    private void parseDatagrams(ByteBuffer buffer) {
        // The full limit is saved so it can be restored after each block narrows it.
        int limit = buffer.limit();

        // Each block starts with a 4-byte size. The loop stops when 4 or fewer bytes remain.
        while (buffer.remaining() > 4) {
            int position = buffer.position();
            int size = buffer.getInt();
            int end = buffer.position() + size;

            // Rejects blocks running past the file end, and sizes such as -10: a block at 100
            // gives end = 104 - 10 = 94.
            if (end < position || end > limit) {
                warnings.add("Invalid size=" + size + " at position=" + position);
                return; // give up reading the file
            }

            // The limit is narrowed to the block end, so a record reading too far underflows
            // instead of consuming the next block.
            buffer.limit(end);
            parseRecords(buffer);

            // Skips whatever parseRecords left unread in the block, then restores the full limit.
            buffer.position(buffer.limit());
            buffer.limit(limit);
        }
    }

    private void parseRecords(ByteBuffer buffer) {
        while (buffer.hasRemaining()) {
            if (buffer.remaining() < 4) {
                return;
            }
            // Only the low 16 bits choose the record; detectBeamFormat later looks at the high
            // bits.
            int type = buffer.getInt() & 0xFFFF;
            try {
                // Either exception abandons only the rest of this block; parseDatagrams goes on
                // with the next block.
                dispatchDatagram(buffer, type);
            } catch (DataException exc) {
                warnings.add(exc.getMessage());
                return;
            } catch (BufferUnderflowException ignore) {
                warnings.add("BufferUnderflowException");
                return;
            }
        }
    }

    private void dispatchDatagram(ByteBuffer buffer, int type) {
        switch (type) {
            case 0x0001 -> {
                // The length of the header record decides the format. With 52 bytes remaining, n =
                // 54 gives SP, and the buffer steps back 2 bytes so ScanStart also reads the high
                // half of the little-endian type int.
                int n = buffer.remaining() + 2;
                if (n >= 54 && n <= 62) {
                    buffer.position(buffer.position() - 2);
                    ping = new ScanStart(buffer);
                    format = DataFormat.SP;
                } else {
                    ping = new StartOfPing(buffer);
                    format = DataFormat.SH;
                }
            }

            // The meaning of type 2 depends on the header format, so it fails when no type 1
            // record has come before it.
            case 0x0002 -> {
                switch (format) {
                    case null -> throw new DataException("Unknown data format when reading type " + type);
                    case SP -> {
                        // The record object is not kept.
                        new StatusRecord(buffer);
                    }
                    case SH -> {
                        new Spectrum(buffer);
                    }
                }
            }

            case 0x0003 -> {
                switch (format) {
                    case null -> throw new DataException("Unknown data format when reading type " + type);
                    case SP -> throw new DataException("Type 3 for SP data");
                    case SH -> {
                        new ParamRecord(buffer);
                    }
                }
            }

            case 0x0004, 0x0014 -> {
                if (beamFormat == null) {
                    beamFormat = detectBeamFormat(buffer);
                }
                switch (beamFormat) {
                    case SP -> {
                        // Like the SP header, BeamRecord re-reads the high 16 bits of the type
                        // int.
                        buffer.position(buffer.position() - 2);
                        BeamRecord record = new BeamRecord(buffer);
                        // Pads with empty beams so the record lands at index status. With 2 beams
                        // and status 5, three empty arrays are added and the record becomes index
                        // 5.
                        while (beams.size() < record.status) {
                            beams.add(new float[SAMPLE_COUNT]);
                        }
                        beams.add(record.values);
                    }
                    case SH -> {
                        SampleSet set = new SampleSet(buffer);
                        // Any bytes SampleSet did not read are dropped, so the while loop in
                        // parseRecords ends for this block.
                        buffer.position(buffer.limit()); // Skip unknown data in buffer before limit
                        while (beams.size() < set.version) {
                            beams.add(new float[SAMPLE_COUNT]);
                        }
                        Collections.addAll(beams, set.samples);
                    }
                }
            }

            case 0x0065 -> {
                environment = new ChannelInfo(buffer);
            }

            case 0x0066 -> {
                new TransceiverRecord(buffer);
            }

            case 0x0067 -> {
                new TransducerRecord(buffer);
            }

            case 0x0068 -> {
                position = readPosition(buffer);
            }

            case 0x0069 -> {
                sensorConfig = new TimeRecord(buffer);
            }

            case 0x006A -> {
                new PositionRecord(buffer);
            }

            default -> {
                // An unknown type ends the current block with a warning.
                throw new DataException("Unknown type: " + type);
            }
        }
    }

    private static TrackPoint readPosition(ByteBuffer buffer) {
        // Reads five little-endian doubles (40 bytes): longitude, latitude, east and north
        // velocity, and heading. Speed is the velocity magnitude, so 3 and 4 give 5.
        double lon = buffer.getDouble();
        double lat = buffer.getDouble();
        GeoPoint coordinate = new GeoPoint(lon, lat);
        double ve = buffer.getDouble();
        double vn = buffer.getDouble();
        double speedKnots = Utils.hypot(ve, vn);
        double heading = buffer.getDouble();
        return new TrackPoint(coordinate, speedKnots, heading);
    }

    private DataFormat detectBeamFormat(ByteBuffer buffer) {
        // An SH header means SH beams, so no look-ahead is needed.
        if (format == DataFormat.SH) {
            return DataFormat.SH;
        }

        int oldLimit = buffer.limit();
        // Lifts the limit to capacity so later blocks can be read; the finally block puts the
        // limit back.
        buffer.limit(buffer.capacity());
        try {
            // Starts at the current block's end, which is the size prefix of the next block. The
            // current block itself is not examined.
            int index = oldLimit;
            while (buffer.capacity() >= index + 8) {
                int typeSize = buffer.getInt(index);
                // A size below 8 cannot hold the next header, so the scan stops and the format
                // stays unknown.
                if (typeSize < 8) {
                    break;
                }
                int header = buffer.getInt(index + 4);
                int type = header & 0xFFFF; // Type is the lower 16 bits of the header

                // If the type matches a beam data type, we have detected the format.
                if (type == 0x04 || type == 0x14) {
                    // A header equal to its type has zero high bits, which means SH. For example,
                    // 0x00000004 gives SH and 0x00070004 gives SP.
                    return header == type ? DataFormat.SH : DataFormat.SP;
                }
                // Skips the 4-byte size prefix plus the block contents.
                index += 4 + typeSize;
            }
            // Did not detect format
            throw new DataException("Cannot detect beam data format");
        } finally {
            buffer.limit(oldLimit);
        }
    }

}
