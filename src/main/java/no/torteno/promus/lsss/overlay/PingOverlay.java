/*
 * Lets a click on the drawn survey line choose the current ping. The display data is rebuilt as a
 * SurveyLineDisplayData whenever the map's geographic area, the loaded data files, the ping
 * exclusions or the transducer orientation change. When the survey line is empty, no display data
 * is produced. A click looks up the nearest ping through the current display data and sets it as
 * the current ping in the engine's echogram info.
 */
package no.torteno.promus.lsss.overlay;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.List;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.lsss.util.PingExclusion;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.EngineContext;
import no.torteno.promus.lsss.engine.state.GeometrySettings;
import no.torteno.promus.lsss.engine.state.PingSource;
import no.torteno.promus.lsss.phantomconf.MiscConf;
import no.torteno.tools.listening.ListenerRegistry;

import org.jspecify.annotations.Nullable;

/**
 * Map overlay that displays the survey pings.
 */
public final class PingOverlay extends BaseMapOverlay {
  /**
   * Clicked pings are written here as the current ping.
   */
  private final PingSource selection;
  /**
   * Source of the data file set that the survey line is built from.
   */
  private final GeometrySettings dataSource;
  /**
   * Package-visible so SurveyLineDisplayData can read the excluded ping ranges.
   */
  final PingExclusion exclusion;
  /**
   * Package-visible because SurveyLineDisplayData reads its transducerOrientation setting to size
   * the swath.
   */
  final MiscConf rotation;

  public PingOverlay(
      ModuleInfo<PromusPlugin> info,
      MapModule module
  ) {
    super(info, module);
    EngineContext engine = info.plugin().getEngine();
    this.dataSource = engine.getEchogramState();
    this.selection = engine.getEchogramInfo();
    this.exclusion = engine.getPingExclusion();
    this.rotation = engine.getDataManager();
  }

  @Override
  protected void onEnable(ListenerRegistry registry) {
    // Each of these inputs changes the drawn geometry: a map area change alters pixels per metre,
    // and the others change the line, the split between included and excluded pings, or the swath
    // width.
    registry.add(
        createRecomputeListener(),
        List.of(
            this.getMapModule().getGeographicalAreaChangeManager(),
            this.dataSource.getChangeManager(),
            this.exclusion.getChangeManager(),
            this.rotation.transducerOrientation));
  }

  @Override
  public void onActivate() {
    this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    // A null result leaves the current ping unchanged.
    PingIndex pid = findPingIndex(e.getPoint());
    if (pid != null) {
      this.selection.setPingIndex(pid);
    }
  }

  /**
   * Finds the ping whose survey line position is closest to the given point.
   * @param point a point on the map
   * @return the ping index, or {@code null} if no survey line is displayed
   *     or none is found
   */
  public @Nullable PingIndex findPingIndex(Point2D point) {
    // Only survey-line display data can resolve pings; when there is none, there is nothing to
    // search.
    if (this.getDisplayData() instanceof SurveyLineDisplayData display) {
      return display.lineBuilder.getClosestPingIndex(point);
    }
    return null;
  }

  @Override
  protected @Nullable OverlayDisplayData recomputeDisplayData() {
    SurveyLineDisplayData result = new SurveyLineDisplayData(
        this, this.dataSource.getDataFileSet());
    // Returning null keeps an empty survey line from being drawn or hit-tested.
    if (result.lineBuilder.isEmpty()) {
      return null;
    } else {
      return result;
    }
  }
}
