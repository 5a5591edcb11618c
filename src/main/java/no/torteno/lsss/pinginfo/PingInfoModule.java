/*
 * Shows details of the selected ping as text in a Swing view and exposes the same values as
 * structured PojoData. While enabled, a listener on ping changes calls refresh, which rebuilds the
 * cached text and pushes it to the view if one exists. The text field is the state shared between
 * refresh and the view, and it is cleared on disable. The view calls updateView itself once it has
 * been built, so a view created after the last refresh still gets the current text. getPojoData
 * reads the selected ping again on each call and does not use the cached text.
 */
package no.torteno.lsss.pinginfo;

import static no.torteno.tools.Utils.format;

import java.nio.file.Path;

import no.torteno.profos.data.PingNavigator;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.TrackPoint;
import no.torteno.profos.data.SampleRange;
import no.torteno.profos.ProfosPlugin;
import no.torteno.profos2.ProfosModule;
import no.torteno.lsss.modules.BaseViewModule;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.pojodata.PojoData;
import no.torteno.lsss.modules.pojodata.PojoDataContainer;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.swing.ViewHolder;
import no.privenix.lsss.api.util.GeoPoint;

public final class PingInfoModule extends BaseViewModule implements PojoDataContainer {

    private final ViewHolder<PingInfoView> view = new ViewHolder<>(() -> new PingInfoView(this));
    private final ProfosModule services;
    /**
     * Runs refresh when notified; it is registered against the ping changes in onEnable.
     */
    private final Listener refreshListener = newCoalescingExecListener(this::refresh);
    /**
     * Last text built by refresh; it is empty when no ping is selected or the module is disabled.
     */
    private String text = "";

    public PingInfoModule(ModuleInfo<ProfosPlugin> info) {
        super(info);
        services = info.plugin().getService();
    }

    @Override
    public ViewHolder<? extends BaseView> getViewHolder() {
        return view;
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        registry.add(services.getSettings().getPingChanges(), refreshListener);
        // Invoked once here so that the ping already selected is shown straight away, not only
        // after the next ping change.
        refreshListener.listen();
    }

    @Override
    protected void onDisable() {
        // Drops both the cached text and the view; the next enable rebuilds them through the
        // listener.
        text = "";
        view.removeView();
    }

    private void refresh() {
        text = buildText();
        updateView();
    }

    // NOTE: this method gets called from within the constructor of PingInfoView, so make sure it doesn't access any
    // uninitialized fields of it.
    void updateView() {
        // Does nothing while no view exists; a new view pulls the text itself from its
        // constructor.
        view.ifView(view -> view.showText(text));
    }

    /**
     * Returns an empty string when no ping is selected; otherwise the file label followed by the
     * ping details.
     */
    private String buildText() {
        Ping ping = services.getSettings().getSelectedPing();
        if (ping == null) {
            return "";
        }

        PingNavigator mapModel = services.getDataSource().getSegmentSource().getMapModel();
        return formatFileLabel(ping) + formatPingText(ping, mapModel);
    }

    /**
     * Holds a file section and a ping section under the module's persistent name, mirroring the
     * text shown in the view; returns empty data when no ping is selected.
     */
    @Override
    public PojoData getPojoData() {
        Ping ping = services.getSettings().getSelectedPing();
        if (ping == null) {
            return PojoData.empty();
        }

        PingNavigator mapModel = services.getDataSource().getSegmentSource().getMapModel();
        PojoData.Builder builder = PojoData.newBuilder(getPersistentName());
        return builder
                .with(buildFileData(builder, ping))
                .with(buildPingData(builder, ping, mapModel))
                .build();
    }

    private static String formatFileLabel(Ping ping) {
        // Only the file name is shown, without directories: a ping from /data/run1/x.raw gives
        // "File: x.raw".
        return "File: " + ping.getId().getPath().getFileName();
    }

    private static PojoData buildFileData(PojoData.Builder builder, Ping ping) {
        Path path = ping.getId().getPath();
        PojoData.Builder fileBuilder = builder.newBuilder()
                .with("file", path.getFileName().toString());

        return fileBuilder.build();
    }

    /**
     * Builds tab-separated label and value lines, and the leading "\n\n" leaves a blank line under
     * the file label. Angles and speed over ground use two decimals and coordinates use six, while
     * sound speed and frequency are appended as they are.
     */
    private static String formatPingText(Ping ping, PingNavigator mapModel) {
        SampleRange sectorInfo = ping.getPositionInfo();
        TrackPoint motion = ping.getPosition();
        GeoPoint position = motion.getPosition();
        double sog = motion.getSpeedOverGround(ping.getId(), mapModel);
        return "\n"
                + "\nPing: " + ping.getTime()
                + "\nSpeed over ground [m/s]\t" + format("%.2f", sog)
                + "\nHeading [deg]\t\t" + format("%.2f", motion.getHeading())
                + "\nLongitude [deg]\t\t" + format("%.6f", position.getLongitude())
                + "\nLatitude [deg]\t\t" + format("%.6f", position.getLatitude())
                + "\nSector type\t\t" + sectorInfo.getType()
                + "\nSector heading [deg]\t" + format("%.2f", sectorInfo.getSectorHeading())
                + "\nTilt [deg]\t\t" + format("%.2f", sectorInfo.getTilt())
                + "\nSound speed [m/s]\t" + sectorInfo.getSoundSpeed()
                + "\nFrequency [Hz]\t\t" + sectorInfo.getFrequency();
    }

    /**
     * Holds the same values as formatPingText, but each one is typed with its unit instead of
     * being formatted; the time is stored as its toString form.
     */
    private static PojoData buildPingData(PojoData.Builder builder, Ping ping, PingNavigator mapModel) {
        SampleRange sectorInfo = ping.getPositionInfo();
        TrackPoint motion = ping.getPosition();
        GeoPoint position = motion.getPosition();
        double sog = motion.getSpeedOverGround(ping.getId(), mapModel);

        PojoData.Builder pingBuilder = builder.newBuilder()
                .with("time", ping.getTime().toString())
                .with("speedOverGround", Unit.METER_PER_SECOND, sog)
                .with("heading", Unit.DEGREES, motion.getHeading())
                .with("longitude", Unit.DEGREES, position.getLongitude())
                .with("latitude", Unit.DEGREES, position.getLatitude())
                .with("sectorType", Unit.NONE, sectorInfo.getType())
                .with("sectorHeading", Unit.DEGREES, sectorInfo.getSectorHeading())
                .with("tilt", Unit.DEGREES, sectorInfo.getTilt())
                .with("soundSpeed", Unit.METER_PER_SECOND, sectorInfo.getSoundSpeed())
                .with("frequency", Unit.HZ, sectorInfo.getFrequency());

        // Nests the ping fields under a "ping" entry, parallel to the "file" entry from
        // buildFileData.
        return builder.newBuilder()
                .with("ping", pingBuilder.build())
                .build();
    }
}
