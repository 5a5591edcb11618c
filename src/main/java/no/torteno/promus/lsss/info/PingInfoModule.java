/*
 * Backs an info panel for the current ping of beam-grid data. It rebuilds a tab-separated text
 * report whenever the current ping or the fan selection in the grid state changes, and pushes that
 * text to a PingInfoView together with the ping's beam-grid configuration. The report has three
 * parts: file details, the transducer of the selected beam, and that beam's channel data.
 * getPojoData assembles the same three parts as structured values with units instead of text. The
 * selected beam is found by mapping the grid state's vertical and horizontal fans through
 * BeamGridPingItem.indexOf, and that index serves as the channel number.
 */
package no.torteno.promus.lsss.info;

import java.util.List;

import no.torteno.korona.data.datamanager.DataFile;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;
import no.torteno.korona.data.ping.items.configuration.RawFileTransducer;
import no.torteno.korona.data.ping.items.configuration.TransmitMode;
import no.torteno.lsss.modules.BaseViewModule;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.pojodata.PojoData;
import no.torteno.lsss.modules.pojodata.PojoDataContainer;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.EngineContext;
import no.torteno.promus.lsss.engine.state.GridState;
import no.torteno.tools.Utils;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.swing.ViewHolder;

public final class PingInfoModule extends BaseViewModule
    implements PojoDataContainer {

  /**
   * The supplier hands this module to each new view, which reads the engine through getEngine and
   * calls updateView from its own constructor.
   */
  private final ViewHolder<PingInfoView> view
      = new ViewHolder<>(() -> new PingInfoView(this));
  private final EngineContext engine;
  /**
   * Last built report, cached so a newly created view can show it without rebuilding, and reset to
   * empty on disable.
   */
  private String text = "";
  /**
   * Runs refresh when either change manager registered in onEnable fires.
   */
  private final Listener updateListener
      = this.newCoalescingExecListener(this::refresh);

  public PingInfoModule(ModuleInfo<PromusPlugin> info) {
    super(info);
    // The engine is taken once here, and all state read later (current ping, grid state, echogram
    // state) comes through it.
    this.engine = info.plugin().getEngine();
  }

  @Override
  public ViewHolder<? extends BaseViewModule.BaseView> getViewHolder() {
    return view;
  }

  @Override
  protected void onEnable(ListenerRegistry registry) {
    // Both the current ping and the fan selection shape the report, so a change to either triggers
    // a rebuild.
    registry.add(this.updateListener, List.of(
        this.engine.getEchogramInfo().getChangeManager(),
        this.engine.getGridState().getChangeManager()));
    this.updateListener.listen();
  }

  @Override
  protected void onDisable() {
    // Clearing the text means a view created after re-enabling starts blank until the next
    // refresh.
    text = "";
    view.removeView();
  }

  private void refresh() {
    // The text is built first so that updateView, which the view also calls directly, shows the
    // latest cached report.
    text = buildText();
    updateView();
  }

  EngineContext getEngine() {
    return engine;
  }

  void updateView() {
    Ping ping = engine.getEchogramInfo().getCurrentPing();
    // The beam config is read fresh here rather than cached, so the view's sliders get the grid
    // size of whatever ping is current. It is null when there is no ping or for non-beam-grid
    // data.
    BeamGridPingItem beamConfig = ping != null
        ? ping.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class)
        : null;
    view.ifView(v -> v.showInfo(text, beamConfig));
  }

  private String buildText() {
    Ping ping = engine.getEchogramInfo().getCurrentPing();
    // No current ping gives an empty report, which clears the text area.
    if (ping == null) {
      return "";
    }

    BeamGridPingItem bc = ping.getPingConfiguration().getConfigurationItem(
        BeamGridPingItem.class);
    // Pings without a BeamGridPingItem in their configuration get a fixed notice instead of a
    // report.
    if (bc == null) {
      return "Not PROMUS data";
    }

    GridState selection = engine.getGridState();
    // Maps the selected vertical and horizontal fans to a beam index. The sections below use it as
    // the channel number, and transducerText reads the transducer at that index minus one.
    final int channel = bc.indexOf(selection.getVerticalFan(), selection.getHorizontalFan());

    // The three parts are concatenated in order. transducerText and channelText begin with blank
    // lines as separators, and either may return an empty string, leaving only the file part.
    return describeFile(engine.getEchogramState().getDataFileSet(), ping)
        + transducerText(ping, channel, bc)
        + channelText(ping, channel);
  }

  @Override
  public PojoData getPojoData() {
    Ping ping = engine.getEchogramInfo().getCurrentPing();
    // Mirrors the guards in buildText, but returns an empty result rather than a notice for
    // non-beam-grid data.
    if (ping == null) {
      return PojoData.empty();
    }

    BeamGridPingItem bc = ping.getPingConfiguration().getConfigurationItem(
        BeamGridPingItem.class);
    if (bc == null) {
      return PojoData.empty();
    }

    GridState selection = engine.getGridState();
    final int channel = bc.indexOf(selection.getVerticalFan(), selection.getHorizontalFan());

    // The builder is keyed by the module's persistent name. Each helper uses it only to create
    // nested builders, and returns a one-key section (file, transducer or channelData) that is
    // added here.
    PojoData.Builder builder = PojoData.newBuilder(this.getPersistentName());
    return builder
        .with(fileData(builder, engine.getEchogramState().getDataFileSet(), ping))
        .with(transducerData(builder, ping, channel, bc))
        .with(channelData(builder, ping, channel))
        .build();
  }

  private static String describeFile(DataFileSet data, Ping ping) {
    // Looks up the data file holding this ping by its index and reads the raw file configuration
    // from that file, whereas transducerText reads it from the ping itself.
    DataFile df = data.getDataFile(ping.getPingIndex());
    RawFileConfiguration rfc = df.getPingConfiguration().getRawFileConfiguration();
    // Lines are separated by newlines, with a tab between label and value; the instant is printed
    // in its toString form.
    return "File: " + df.getSegmentHandle().getDisplayName()
        + "\n" + rfc.getInstant()
        + "\nTransducer count\t" + rfc.getTransducerCount();
  }

  private static PojoData fileData(
      PojoData.Builder builder, DataFileSet data, Ping ping) {
    DataFile df = data.getDataFile(ping.getPingIndex());
    RawFileConfiguration rfc = df.getPingConfiguration().getRawFileConfiguration();
    // Holds the same values as describeFile, with the time as a string, nested under a single file
    // key.
    return builder.newBuilder().with("file", builder.newBuilder()
        .with("name", df.getSegmentHandle().getDisplayName())
        .with("time", rfc.getInstant().toString())
        .with("transducerCount", rfc.getTransducerCount())
        .build())
        .build();
  }

  private String transducerText(Ping ping, int channel, BeamGridPingItem bc) {
    RawFileConfiguration rfc = ping.getRawFileConfiguration();
    // The channel is 1-based against the transducer list. With three transducers, channel 3 reads
    // index 2, while channel 4 gives 3 >= 3 and the section is left out.
    if (channel - 1 >= rfc.getTransducers().size()) {
      return "";
    }
    RawFileTransducer trans = rfc.getTransducers().get(
        channel - 1);
    // May be null, in which case the gain below falls back to the plain gain and the sA correction
    // to zero.
    ChannelData channelData = ping.getChannelData(channel);
    // Fan numbers are shown 1-based (state value plus one) to match the view's sliders. The
    // horizontal angle comes from beamYRadians and the vertical angle from beamXRadians, each
    // converted to degrees and passed through Utils.round with a factor of 100.
    return "\n\nTransducer: " + trans.getChannelId()
      + "\nFrequency [Hz]\t" + Utils.toString(trans.getFrequency())
      + "\nHorizontal fan number\t" + (engine.getGridState().getHorizontalFan() + 1)
      + "\nHorizontal angle [deg]\t" + Utils.round(Math.toDegrees(bc.beamYRadians(channel)), 100.0)
      + "\nHorizontal beam width [deg]\t" + Utils.round(trans.getBeamWidthAthwartship(), 100.0F)
      + "\nVertical fan number\t" + (engine.getGridState().getVerticalFan() + 1)
      + "\nVertical angle [deg]\t" + Utils.round(Math.toDegrees(bc.beamXRadians(channel)), 100.0)
      + "\nVertical beam width [deg]\t" + Utils.round(trans.getBeamWidthAlongship(), 100.0F)
      + "\nEquivalent beam angle [dB]\t" + trans.getEquivalentBeamAngle()
      + "\nGain [dB]\t\t" + (channelData != null
        ? trans.getGainForPulseDuration(channelData.getPulseDuration())
        : trans.getGain())
      + "\nsA correction [dB]\t" + (channelData != null
        ? trans.getSaCorrection(channelData.getPulseDuration())
        : 0.0F);
  }

  private PojoData transducerData(
      PojoData.Builder builder, Ping ping, int channel, BeamGridPingItem bc) {
    RawFileConfiguration rfc = ping.getRawFileConfiguration();
    // Same bounds rule and values as transducerText, but the angles stay unrounded and each number
    // carries its unit.
    if (channel - 1 >= rfc.getTransducers().size()) {
      return PojoData.empty();
    }
    RawFileTransducer trans = rfc.getTransducers().get(
        channel - 1);
    ChannelData channelData = ping.getChannelData(channel);
    return builder.newBuilder().with("transducer", builder.newBuilder()
          .with("id", trans.getChannelId())
          .with("frequency", Unit.HZ, trans.getFrequency())
          .with("horizontalFan", engine.getGridState().getHorizontalFan() + 1)
          .with("horizontalAngle", Unit.DEGREES,
              Math.toDegrees(bc.beamYRadians(channel)))
          .with("horizontalBeamWidth", Unit.DEGREES,
              trans.getBeamWidthAthwartship())
          .with("verticalFan", engine.getGridState().getVerticalFan() + 1)
          .with("verticalAngle", Unit.DEGREES,
              Math.toDegrees(bc.beamXRadians(channel)))
          .with("verticalBeamWidth", Unit.DEGREES,
              trans.getBeamWidthAlongship())
          .with("equivalentBeamAngle", Unit.DB,
              trans.getEquivalentBeamAngle())
          .with("gain", Unit.DB,
              channelData != null
                  ? trans.getGainForPulseDuration(channelData.getPulseDuration())
                  : trans.getGain())
          .with("saCorrection", Unit.DB,
              channelData != null
                  ? trans.getSaCorrection(channelData.getPulseDuration())
                  : 0.0F)
          .build())
        .build();
  }

  private static String channelText(Ping ping, int channel) {
    ChannelData channelData = ping.getChannelData(channel);
    // When this beam has no channel data, the section is left out of the report.
    if (channelData == null) {
      return "";
    }
    // Pulse duration and sample interval are multiplied by 1000 to display them in milliseconds,
    // so a duration of 0.001 shows as 1.0. The transmit mode string follows the power in
    // parentheses.
    return "\n\nChannel data: " + channelData.getInstant()
      + "\nPulse duration [ms]\t" + channelData.getPulseDuration() * 1000.0F
      + "\nBandwidth [Hz]\t" + channelData.getBandWidth()
      + "\nSample interval [ms]\t" + channelData.getSampleInterval() * 1000.0F
      + "\nSample distance [m]\t" + channelData.getSampleDistance()
      + "\nSample count [#]\t" + channelData.getCount()
      + "\nTransmit power [W]\t" + channelData.getTransmitPower()
      + " (" + TransmitMode.getTransmitModeString(channelData) + ")"
      + "\nSound velocity [m/s]\t" + channelData.getSoundVelocity()
      + "\nAbsorption [dB/m]\t" + channelData.getAbsorptionCoefficient();
  }

  private static PojoData channelData(
      PojoData.Builder builder, Ping ping, int channel) {
    ChannelData channelData = ping.getChannelData(channel);
    // Same null rule as channelText, but here durations and intervals stay in seconds, tagged
    // Unit.SECONDS, instead of being scaled to milliseconds.
    if (channelData == null) {
      return PojoData.empty();
    }
    return builder.newBuilder().with(
        "channelData",
          builder.newBuilder()
              .with("time", channelData.getInstant().toString())
              .with("pulseDuration", Unit.SECONDS,
                  channelData.getPulseDuration())
              .with("bandwidth", Unit.HZ,
                  channelData.getBandWidth())
              .with("sampleInterval", Unit.SECONDS,
                  channelData.getSampleInterval())
              .with("sampleDistance", Unit.METER,
                  channelData.getSampleDistance())
              .with("sampleCount", Unit.COUNT,
                  channelData.getCount())
              .with("transmitPower", Unit.WATT,
                  channelData.getTransmitPower())
              .with("transmitMode",
                  TransmitMode.getTransmitModeString(channelData))
              .with("soundVelocity", Unit.METER_PER_SECOND,
                  channelData.getSoundVelocity())
              .with("absorption", Unit.DB_PER_METER,
                  channelData.getAbsorptionCoefficient())
              .build())
      .build();
  }
}
