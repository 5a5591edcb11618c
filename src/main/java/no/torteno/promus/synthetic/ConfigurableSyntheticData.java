/*
 * Generates synthetic MS70 pings with 500 transducers, using a configuration item read once from a
 * bundled con1.xml resource and copied into each ping configuration. Sample values come from one
 * of three sources in priority order: a fixed log sv from the "logsv" parameter, a SampleFunction
 * evaluated at each sample's position and time, or a built-in ramp. setParameter parses the logsv
 * parameter, which may name either a number or a SampleFunction class, and setSampleFunction sets
 * a function directly. Subclasses read beam directions from configItem.
 */
package no.torteno.promus.synthetic;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import no.torteno.korona.data.datagrams.Con1Datagram;
import no.torteno.korona.data.datagrams.DatagramFormatException;
import no.torteno.korona.data.formats.synthetic.SyntheticData;
import no.torteno.korona.data.formats.synthetic.SyntheticDataFile;
import no.torteno.korona.data.formats.synthetic.SyntheticFactory;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.items.PingItem;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.ping.Con1PingItemFactory;
import no.torteno.tools.ResourceUtils;
import no.torteno.tools.ShouldNotHappenException;
import no.torteno.tools.Utils;
import no.torteno.tools.geo.Earth;
import no.torteno.tools.math.linalg.Matrix3;
import no.torteno.tools.math.linalg.Vec3;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

/**
 * Base class for creating datasets with data based on a SampleFunction.
 * This class also allows its creation to be configured from a String.
 * 
 */
public class ConfigurableSyntheticData extends SyntheticData {

    /**
     * Package-visible so that subclasses in this package, such as VesselSyntheticData, can read
     * beam directions from it. It is built once in the constructor and never reassigned.
     */
    final BeamGridPingItem configItem;
    /**
     * Metres per degree of longitude (x) and latitude (y) at the reference position, used to turn
     * degree offsets into metres.
     */
    private final GeoPoint metersPerGeoDegree = Earth.getMetersPerGeoDegree(REFERENCE_GEO_POS);
    /**
     * When set, it takes precedence over sampleFunction in defineSampleValues.
     */
    private @Nullable Float logSvValue;
    private @Nullable SampleFunction sampleFunction;

    public ConfigurableSyntheticData() {
        try {
            // Any failure to read or parse the bundled resource is wrapped in
            // ShouldNotHappenException, and a null parse result fails in requireNonNull.
            final Con1Datagram dg = readCon1Datagram(0);
            this.configItem = Objects.requireNonNull(Con1PingItemFactory.parse(dg));
        } catch (IOException | DatagramFormatException ex) {
            throw new ShouldNotHappenException(ex);
        }
    }

    public void setSampleFunction(final SampleFunction sampleFunction) {
        this.sampleFunction = sampleFunction;
    }

    @Override
    protected PingConfiguration createPingConfiguration(final SyntheticDataFile sdf) {
        final RawFileConfiguration rfc = SyntheticFactory.createRawFileConfiguration(sdf);
        rfc.setSounderName("MS70");
        // The date is set on the result of makeCopy rather than on configItem, so the shared item
        // keeps its own date across configurations.
        final PingItem bgItem = configItem.makeCopy();
        bgItem.setNTDate(rfc.getNTDate());
        return new PingConfiguration(List.of(rfc, bgItem));
    }

    private static Con1Datagram readCon1Datagram(final long tvgPingNumber) throws IOException, DatagramFormatException {
        final byte[] b;
        // try-with-resources closes the stream once all bytes have been read.
        try (final InputStream in = ResourceUtils.getUrl("no/torteno/promus/korona/resources/data/con1.xml").openStream()) {
            b = in.readAllBytes();
        }

        return new Con1Datagram(tvgPingNumber, ByteBuffer.wrap(b));
    }

    @Override
    protected void addParameters(final Map<String, String> parameters) {
        super.addParameters(parameters);
        // Only a numeric log sv is written back, so a function chosen by class name leaves no
        // entry in the map.
        if (logSvValue != null) {
            parameters.put(logSvKey, Utils.toString(logSvValue.floatValue()));
        }
    }

    @Override
    protected void setParameter(final String key, final String value) {
        if (key.equals(logSvKey)) {
            parseLogSv(value);
        } else {
            super.setParameter(key, value);
        }
    }
    private static final String logSvKey = "logsv";

    /**
     * Tries three readings in order and stops at the first that works. A float such as "-60" sets
     * logSvValue. Otherwise a full class name is instantiated through its no-argument constructor.
     * Otherwise the name is prefixed with the package of the runtime class, so "PatternFunction"
     * becomes no.torteno.promus.synthetic.PatternFunction. A loaded class that is not a
     * SampleFunction throws ClassCastException, which none of the catches handle. A successful
     * class load leaves any earlier logSvValue in place.
     */
    private void parseLogSv(final String s) {
        try {
            logSvValue = Float.parseFloat(s);
            return;
        } catch (final NumberFormatException ex) {
            // not a number, try it as a class name
        }

        try {
            sampleFunction = (SampleFunction) getClass().getClassLoader().loadClass(s).getDeclaredConstructor().newInstance();
            return;
        } catch (final ReflectiveOperationException ex) {
            // not a full class name, try it relative to this package
        }
        final String fullClasspathName = getClass().getPackage().getName() + "." + s;
        try {
            sampleFunction = (SampleFunction) getClass().getClassLoader().loadClass(fullClasspathName).getDeclaredConstructor().newInstance();
            return;
        } catch (final ReflectiveOperationException ex) {
            // fall through to the error below
        }

        // Reached only when all three readings fail.
        throw new IllegalArgumentException("Cannot parse log sv: " + s);
    }

    @Override
    protected int getTransducerCount() {
        // A fixed count. If transducers are numbered 1 to 500, getFrequency spans 70.0 to 119.9
        // kHz.
        return 500;
    }

    @Override
    protected float getFrequency(final int transducerNumber) {
        final float f1 = 70.0f; // kHz
        // Transducer 1 gives 70 000 Hz, transducer 11 gives 71 000 Hz and transducer 500 gives 119
        // 900 Hz.
        return (f1 + (transducerNumber - 1) / 10.0f) * 1000; // 0.1 kHz steps, in Hz
    }

    @Override
    protected void defineSampleValues(final PowerData sv, final PingIndex pi) {
        // Every ping gets 2000 samples, whichever source fills them.
        final float[] samples = new float[2000];
        if (logSvValue != null) {
            Arrays.fill(samples, logSvValue);
        } else if (sampleFunction != null) {
            final long ticksPerSecond = 10_000_000;
            // NT dates count 10^7 ticks per second, so a ping 2 500 000 ticks after ping 0 gets a
            // tValue of 0.25 s.
            final float tValue = (pi.getNTDate() - getNTDate(0)) / ((float) ticksPerSecond);
            final GeoPoint pos = pi.getGeographicalPosition();
            // Relies on each ping having a position. With assertions off, a null position fails at
            // getX instead.
            assert pos != null;
            final float dx = (float) ((pos.getX() - REFERENCE_GEO_POS.getX()) * metersPerGeoDegree.getX());
            final float dy = (float) ((pos.getY() - REFERENCE_GEO_POS.getY()) * metersPerGeoDegree.getY());

            final Vec3 norDirVector = configItem.vectorAt(1f, sv.getChannel());
            // Rotating 180 degrees about z negates the direction's x and y components and keeps z.
            final Vec3 v = Matrix3.createRotation(180.0, new Vec3(0f, 0f, 1f)).multiply(norDirVector);
            for (int i = 0; i < samples.length; ++i) {
                final float r = sv.getSampleRange(i);
                final float x = dx + r * v.x();
                final float y = dy + r * v.y();
                // The vertical component is negated, so the coordinates passed to evaluate are the
                // horizontal offset plus range times the rotated beam direction.
                final float z = -r * v.z();
                samples[i] = sampleFunction.evaluate(x, y, z, tValue);
            }
        } else {
            // Fallback ramp: index 0 gets -100, index 500 gets -50 and index 999 gets -0.1, while
            // indices 1000 to 1999 keep the array's default 0.
            for (int i = 0; i < 1000; ++i) {
                samples[i] = (i - 1000) / 10f;
            }
        }
        sv.setLogSv(samples);
    }

    @Override
    protected float getBottomDepth(final PingIndex pi, final int transIndex) {
        // Every ping and transducer reports a bottom depth of 0.
        return 0f;
    }
}
