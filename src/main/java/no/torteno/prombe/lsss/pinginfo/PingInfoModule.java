/*
 * Shows a text summary of the current ping for the chosen channel and exports the same facts as
 * structured PojoData. onEnable registers one listener on current-ping and channel-number changes,
 * then fires it once. refresh rebuilds the cached text and passes it, with the ping's steering
 * item, to the view if one exists. The view is created on demand and calls updateView when it is
 * built, so it starts with the cached text. Text and PojoData come from parallel method pairs that
 * read the same values and apply the same guards.
 */
package no.torteno.prombe.lsss.pinginfo;

import java.util.List;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;
import no.torteno.korona.data.ping.items.configuration.TransmitMode;
import no.torteno.lsss.modules.BaseViewModule;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.pojodata.PojoData;
import no.torteno.lsss.modules.pojodata.PojoDataContainer;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.tools.Utils;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.swing.ViewHolder;

public final class PingInfoModule extends BaseViewModule implements PojoDataContainer {
    @Override
    public ViewHolder<? extends BaseViewModule.BaseView> getViewHolder() {
        // Returns the field declared just below. Field initializers run during construction, so it
        // is set before any call can reach this method.
        return view;
    }

    /**
     * Creates a PingInfoView only when the holder first needs one. The view receives this module
     * so it can reach the engine and call updateView.
     */
    private final ViewHolder<PingInfoView> view = new ViewHolder<>(() -> new PingInfoView(this));

    private final PrombeEngine engine;
    /**
     * Cached summary. It stays empty until the first refresh and is reset on disable, and
     * updateView shows it without rebuilding it.
     */
    private String text = "";

    private final Listener refreshListener = newCoalescingExecListener(this::refresh);

    public PingInfoModule(ModuleInfo<PrombePlugin> moduleInfo) {
        super(moduleInfo);

        this.engine = moduleInfo.plugin().getEngine();
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        registry.add(refreshListener, List.of(engine.getIndexTracker().getPingChangeManager(), engine.getPingRegistry().getChangeManager()));
        // Fires the listener once right away so the text matches the current ping on enable rather
        // than after the next change.
        refreshListener.listen();
    }

    @Override
    protected void onDisable() {
        // Clears the cache before dropping the view, so a view recreated later does not start from
        // the previous ping's text.
        text = "";
        view.removeView();
    }

    private void refresh() {
        text = buildText();
        updateView();
    }

    PrombeEngine getEngine() {
        return engine;
    }

    /**
     * Reads the current ping again instead of reusing the one buildText saw. The steering item is
     * null when there is no ping or the ping lacks one, and the view then keeps its slider range.
     * Nothing happens while no view exists.
     */
    void updateView() {
        Ping ping = engine.getIndexTracker().getCurrentPing();
        var angles = ping != null ? ping.getPingConfiguration().getConfigurationItem(SteeringPingItem.class) : null;
        view.ifView(v -> v.showInfo(text, angles));
    }

    /**
     * Returns an empty string without a ping and a fixed note for a ping without a steering item.
     * Otherwise it joins the file, transducer and channel sections, and the last two may each be
     * empty.
     */
    private String buildText() {
        Ping ping = engine.getIndexTracker().getCurrentPing();
        if (ping == null) {
            return "";
        }
        var pingConfiguration = ping.getPingConfiguration();
        var angles = pingConfiguration.getConfigurationItem(SteeringPingItem.class);
        if (angles == null) {
            return "Not PROMBE data";
        }
        // The tracker's value is a 1-based channel number. The transducer list is indexed with
        // beamNumber minus one.
        int beamNumber = engine.getPingRegistry().getBeamCount();
        var fileSet = engine.getPingData().getDataFileSet();
        return fileInfo(fileSet, ping) + transducerText(ping, beamNumber, angles) + channelDataText(ping, beamNumber);
    }

    @Override
    public PojoData getPojoData() {
        // Follows the same steps as buildText, but every case that would yield no summary returns
        // PojoData.empty().
        Ping ping = engine.getIndexTracker().getCurrentPing();
        if (ping == null) {
            return PojoData.empty();
        }
        var angles = ping.getPingConfiguration().getConfigurationItem(SteeringPingItem.class);
        if (angles == null) {
            return PojoData.empty();
        }
        int beamNumber = engine.getPingRegistry().getBeamCount();
        var fileSet = engine.getPingData().getDataFileSet();

        // The outer builder is named by the module's persistent name. Each section is built from
        // it and merged with with(), and an empty section adds nothing.
        var builder = PojoData.newBuilder(getPersistentName());
        return builder.with(fileInfoData(builder, fileSet, ping))
                .with(transducerData(builder, ping, beamNumber, angles))
                .with(channelDataPojo(builder, ping, beamNumber))
                .build();
    }

    /**
     * Looks up the data file holding this ping. It outputs three lines: the segment display name,
     * the file configuration instant and the transducer count.
     */
    private static String fileInfo(DataFileSet fileSet, Ping ping) {
        var dataFile = fileSet.getDataFile(ping.getPingIndex());
        var configuration = dataFile.getPingConfiguration().getRawFileConfiguration();
        return "File: " + dataFile.getSegmentHandle().getDisplayName() + "\n" + configuration.getInstant() + "\nTransducer count\t" + configuration.getTransducerCount();
    }

    /**
     * Nests the same three file values under a "file" key.
     */
    private static PojoData fileInfoData(PojoData.Builder builder, DataFileSet fileSet, Ping ping) {
        var dataFile = fileSet.getDataFile(ping.getPingIndex());
        var configuration = dataFile.getPingConfiguration().getRawFileConfiguration();
        return builder.newBuilder().with("file",
                        builder.newBuilder()
                                .with("name", dataFile.getSegmentHandle().getDisplayName())
                                .with("time", configuration.getInstant().toString())
                                .with("transducerCount", configuration.getTransducerCount())
                                .build())
                .build();
    }

    /**
     * Only the upper bound is checked. For example, channel 3 with 2 transducers gives 3 - 1 = 2
     * >= 2, so the section is empty. With channel data, gain and sA correction use its pulse
     * duration. Without it, the plain gain is shown and sA correction is 0. The two blank lines at
     * the start of the text block separate this section from the file lines.
     */
    private String transducerText(Ping ping, int beamNumber, SteeringPingItem angles) {
        final RawFileConfiguration rawFileConfiguration = ping.getRawFileConfiguration();
        if (beamNumber - 1 >= rawFileConfiguration.getTransducers().size()) {
            return "";
        }
        var transducer = rawFileConfiguration.getTransducers().get(beamNumber - 1);
        ChannelData channelData = ping.getChannelData(beamNumber);
        return """


                Transducer: %s
                Frequency [Hz]\t%s
                Channel number\t%s
                Channel angle [deg]\t%s
                Beam width alongship [deg]\t%s
                Beam width athw.ship [deg]\t%s
                Equivalent beam angle [dB]\t%s
                Gain [dB]\t\t%s
                sA correction [dB]\t%s""".formatted(
                transducer.getChannelId(),
                Utils.toString(transducer.getFrequency()),
                engine.getPingRegistry().getBeamCount(),
                Utils.round(angles.angleOfBeam(beamNumber), 100),
                Utils.round(transducer.getBeamWidthAlongship(), 100),
                Utils.round(transducer.getBeamWidthAthwartship(), 100),
                transducer.getEquivalentBeamAngle(),
                channelData != null ? transducer.getGainForPulseDuration(channelData.getPulseDuration()) : transducer.getGain(),
                channelData != null ? transducer.getSaCorrection(channelData.getPulseDuration()) : 0);
    }

    /**
     * Uses the same bounds check and the same fallbacks as transducerText. Values are stored raw
     * with units, and the "channel" entry is the beamNumber argument.
     */
    private static PojoData transducerData(PojoData.Builder builder, Ping ping, int beamNumber, SteeringPingItem angles) {
        final RawFileConfiguration rawFileConfiguration = ping.getRawFileConfiguration();
        if (beamNumber - 1 >= rawFileConfiguration.getTransducers().size()) {
            return PojoData.empty();
        }
        var transducer = rawFileConfiguration.getTransducers().get(beamNumber - 1);
        ChannelData channelData = ping.getChannelData(beamNumber);
        return builder.newBuilder()
                .with("transducer",
                        builder.newBuilder()
                                .with("id", transducer.getChannelId())
                                .with("frequency", Unit.HZ, transducer.getFrequency())
                                .with("channel", beamNumber)
                                .with("channelAngle", Unit.DEGREES, angles.angleOfBeam(beamNumber))
                                .with("beamWidthAlongship", Unit.DEGREES, transducer.getBeamWidthAlongship())
                                .with("beamWidthAthwartship", Unit.DEGREES, transducer.getBeamWidthAthwartship())
                                .with("equivalentBeamAngle", Unit.DB, transducer.getEquivalentBeamAngle())
                                .with("gain", Unit.DB, channelData != null ? transducer.getGainForPulseDuration(channelData.getPulseDuration()) : transducer.getGain())
                                .with("saCorrection", Unit.DB, channelData != null ? transducer.getSaCorrection(channelData.getPulseDuration()) : 0f)
                                .build())
                .build();
    }

    /**
     * Pulse duration and sample interval are multiplied by 1000 to turn seconds into milliseconds.
     * For example, 0.001024 s shows as about 1.024 ms. The section starts with two newlines, like
     * the transducer text.
     */
    private static String channelDataText(Ping ping, int beamNumber) {
        ChannelData channelData = ping.getChannelData(beamNumber);
        if (channelData == null) {
            return "";
        }
        return "\n" +
                "\nChannel data: " + channelData.getInstant() +
                "\nPulse duration [ms]\t" + channelData.getPulseDuration() * 1000 +
                "\nBandwidth [Hz]\t" + channelData.getBandWidth() +
                "\nSample interval [ms]\t" + channelData.getSampleInterval() * 1000 +
                "\nSample distance [m]\t" + channelData.getSampleDistance() +
                "\nSample count [#]\t" + channelData.getCount() +
                "\nTransmit power [W]\t" +
                channelData.getTransmitPower() + " (" + TransmitMode.getTransmitModeString(channelData) + ")" +
                "\nSound velocity [m/s]\t" + channelData.getSoundVelocity() +
                "\nAbsorption [dB/m]\t" + channelData.getAbsorptionCoefficient();
    }

    /**
     * Stores the raw values with their units, so pulse duration and sample interval stay in
     * seconds here, with no millisecond scaling.
     */
    private static PojoData channelDataPojo(PojoData.Builder builder, Ping ping, int beamNumber) {
        ChannelData channelData = ping.getChannelData(beamNumber);
        if (channelData == null) {
            return PojoData.empty();
        }
        return builder.newBuilder()
                .with("channelData",
                        builder.newBuilder()
                                .with("time", channelData.getInstant().toString())
                                .with("pulseDuration", Unit.SECONDS, channelData.getPulseDuration())
                                .with("bandwidth", Unit.HZ, channelData.getBandWidth())
                                .with("sampleInterval", Unit.SECONDS, channelData.getSampleInterval())
                                .with("sampleDistance", Unit.METER, channelData.getSampleDistance())
                                .with("sampleCount", Unit.COUNT, channelData.getCount())
                                .with("transmitPower", Unit.WATT, channelData.getTransmitPower())
                                .with("transmitMode", TransmitMode.getTransmitModeString(channelData))
                                .with("soundVelocity", Unit.METER_PER_SECOND, channelData.getSoundVelocity())
                                .with("absorption", Unit.DB_PER_METER, channelData.getAbsorptionCoefficient())
                                .build())
                .build();
    }
}
