package no.torteno.echo.ping;

import java.nio.ByteBuffer;

import no.torteno.korona.data.DataException;
import no.torteno.profos.data.AngleRange;
import no.torteno.profos.data.SampleRange;

// Start-of-ping record (SHStartOfPing)
final class StartOfPing extends SectorPing {

    /**
     * Because && binds tighter than ||, samplesRequested between 256 and 32767 alone makes this
     * true, whatever the other fields hold.
     */
    boolean isValid() {
        return (pulseLength >= 0 && pulseLength <= 0.5 && pulseForm >= 0 && pulseForm <= 15
                && sectorHeading >= 0 && sectorHeading <= 360 && sectorWidth >= 0 && sectorWidth <= 360
                && sectorType >= 0 && sectorType <= 2 && tilt >= -90 && tilt <= 10 && sampleDecimation >= 1 && sampleDecimation <= 100)
                || samplesRequested >= 256 && samplesRequested <= 32767;
    }

    // --- Fields ---
    float txPower;                      // transmitter power (W)
    float pulseLength;                  // pulse length (s)
    float pulseForm;                    // pulse wave form: 0 = CW, 1..15 = CHIRP/none lin increase
    float sectorHeading;                // heading of scan line or sector (mid)
    float sectorWidth;                  // width of sector (deg)
    int sectorType;                     // sector type: 0=full rotation, 1=sector,2=back-sector,3=user-defined
    float tilt;                         // Pitch angle (neg=up)
    int sampleDecimation;               // 1=8t, 2=16t, 4=32t, 8=64t, 16=128t, 32=256t, 64=512t, 128=1024t
    int samplesRequested;               // -1=fill range, otherwise requested nof samples
    int zoomStart;                      // Start-sample address when zoom mode; 0=no zooming
    int zoomStop;                       // St-sample address when zoom mode; 0=no zooming
    int zoomDecimation;                 // PPT-set value

    // WAAS = Wide Area Augmentation System
    int stabilize;                      // 0=off; 1=on; 2=waas
    int normalization;                  // 0=no, 1=normalized on Tp, use auto mode
    float speedAlongship;               // Speed estimate from PPT
    float speedAthwartship;             // near 0 in case of sector-scanner
    float soundSpeed;                   // From PPT
    int signalProcessing;               // Defines complex pulse-compression or similar features
    float txCentreFrequency;            // tx center frequency
    float bandwidth;                    // tx sweep bandwidth par0

    //PPT INFO
    int pgaGain;                        // programmable gain amplifier setting
    int vcaGain;                        // voltafe controlled amplifier setting
    int noOfTxBeams;                    // number of different Tx beams to be interleaved
    int noOfStavesInTxBeam;             // number of transducers in Tx beam
    int noOfRxBeams;                    // number of Rx beams 
    int noOfStavesInRxBeam;             // number of beams in each Rx beam

    //Spare
    int testSignal;                     // internally generated signal for level test
    int txElements;
    int spare0;
    int spare1;
    int spare2;
    int spare3;

    /**
     * The read order follows the record layout of 32 four-byte fields, 128 bytes in total.
     * speedAthwartship precedes speedAlongship, which differs from the declaration order.
     */
    StartOfPing(ByteBuffer buf) {
        txPower = buf.getFloat();
        pulseLength = buf.getFloat();
        // pulseForm is stored as an int and widened to float.
        pulseForm = buf.getInt();
        sectorHeading = buf.getFloat();
        sectorWidth = buf.getFloat();
        sectorType = buf.getInt();
        tilt = buf.getFloat();
        sampleDecimation = buf.getInt();
        samplesRequested = buf.getInt();
        zoomStart = buf.getInt();
        zoomStop = buf.getInt();
        zoomDecimation = buf.getInt();
        stabilize = buf.getInt();
        normalization = buf.getInt();
        speedAthwartship = buf.getFloat();
        speedAlongship = buf.getFloat();
        soundSpeed = buf.getFloat();
        signalProcessing = buf.getInt();
        txCentreFrequency = buf.getFloat();
        bandwidth = buf.getFloat();
        pgaGain = buf.getInt();
        vcaGain = buf.getInt();
        noOfTxBeams = buf.getInt();
        noOfStavesInTxBeam = buf.getInt();
        noOfRxBeams = buf.getInt();
        noOfStavesInRxBeam = buf.getInt();
        testSignal = buf.getInt();
        txElements = buf.getInt();
        spare0 = buf.getInt();
        spare1 = buf.getInt();
        spare2 = buf.getInt();
        spare3 = buf.getInt();
    }

    private int frequencyIndex() {
        // The cast truncates toward zero. For example, 118500 Hz gives 8, and 109500 Hz also gives
        // 0.
        return (int) ((txCentreFrequency - 110000) / 1000);
    }

    @Override
    public String toString() {
        return "SHStartOfPing{"
                + "txPower=" + txPower
                + ", pulseLength=" + pulseLength
                + ", pulseForm=" + pulseForm
                + ", sectorHeading=" + sectorHeading
                + ", sectorWidth=" + sectorWidth
                + ", sectorType=" + sectorType
                + ", tilt=" + tilt
                + ", sampleDecimation=" + sampleDecimation
                + ", samplesRequested=" + samplesRequested
                + ", zoomStart=" + zoomStart
                + ", zoomStop=" + zoomStop
                + ", zoomDecimation=" + zoomDecimation
                + ", stabilize=" + stabilize
                + ", normalization=" + normalization
                + ", speedAlongship=" + speedAlongship
                + ", speedAthwartship=" + speedAthwartship
                + ", soundSpeed=" + soundSpeed
                + ", signalProcessing=" + signalProcessing
                + ", txCentreFrequency=" + txCentreFrequency
                + ", bandwidth=" + bandwidth
                + ", pgaGain=" + pgaGain
                + ", vcaGain=" + vcaGain
                + ", noOfTxBeams=" + noOfTxBeams
                + ", noOfStavesInTxBeam=" + noOfStavesInTxBeam
                + ", noOfRxBeams=" + noOfRxBeams
                + ", noOfStavesInRxBeam=" + noOfStavesInRxBeam
                + ", testSignal=" + testSignal
                + ", txElements=" + txElements
                + ", spare0=" + spare0
                + ", spare1=" + spare1
                + ", spare2=" + spare2
                + ", spare3=" + spare3
                + '}';
    }

    @Override
    SampleRange toPingInfo() {
        // sectorType goes in the first position, the same place PingBuilder puts its horizontal
        // value.
        return new SampleRange(sectorType, sectorHeading, tilt,
                soundSpeed, txCentreFrequency);
    }

    // indexed by frequency step of 1 kHz from 110 kHz
    private static final double[] ABSORPTION_TABLE = {
        -204.8, -204.8, -204.8, -204.8, -204.8, -204.9, -205.2, -205.5,
        -205.8, -206.1, -206.4, -206.4, -206.5
    };

    /**
     * Valid frequencies run from just above 109000 Hz to below 123000 Hz; anything else throws
     * DataException.
     */
    double getAbsorption() {
        final int index = frequencyIndex();
        if (index < 0 || index >= ABSORPTION_TABLE.length) {
            throw new DataException("Invalid frequency index: " + index);
        }
        return ABSORPTION_TABLE[index];
    }

    private static final AngleRange DEFAULT_RANGE = new AngleRange(0.0, -60.0);

    @Override
    AngleRange getSector() {
        // Sector type 0 means a full circle. Every other type gets a fixed 60-degree range running
        // negative.
        return sectorType == 0 ? AngleRange.FULL_CIRCLE : DEFAULT_RANGE;
    }
}
