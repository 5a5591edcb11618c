/*
 * Keeps a transducer mount built from three parameters: along-ship offset, athwart-ship offset and
 * orientation. It rebuilds the mount whenever any of them changes, then notifies its own change
 * manager so listeners can read the new mount through getGeometry().
 */
package no.torteno.promus.lsss.engine;

import no.torteno.promus.display.TransducerMount;
import no.torteno.promus.lsss.phantomconf.MiscConf;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.math.linalg.Vec3;
import no.privenix.lsss.api.util.observing.Observable;

/**
 * Transducer geometry built from the offset and orientation parameters.
 */
public final class GridSettings {

  private final MiscConf parameters;

  private TransducerMount geometry;

  private final ChangeManager changeManager = new ChangeManager();

  public GridSettings(MiscConf parameters) {
    this.parameters = parameters;

    // Built once up front, so getGeometry() returns a mount before any parameter changes.
    geometry = createGeometry();

    // rebuild the geometry whenever one of the parameters changes
    ((Listener) () -> {
      // The field is replaced before listeners are told, so a listener calling getGeometry() sees
      // the rebuilt mount.
      geometry = createGeometry();
      changeManager.notifyListeners();
    }).addTo(new Observable[]{
        parameters.alongShipOffset,
        parameters.athwartShipOffset,
        parameters.transducerOrientation
    });
  }

  private TransducerMount createGeometry() {
    // depth is not used
    float depth = 0;

    float alongShipOffset = parameters.alongShipOffset.getFloatValue();
    float athwartShipOffset = parameters.athwartShipOffset.getFloatValue();
    float transducerOrientation = parameters.transducerOrientation.getFloatValue();

    // Along-ship offset is the first vector component, athwart-ship the second, and the third is
    // fixed at zero; for example, offsets 1.5 and -0.4 give (1.5, -0.4, 0).
    Vec3 transducerOffset = new Vec3(alongShipOffset, athwartShipOffset, depth);

    return new TransducerMount(transducerOffset, transducerOrientation);
  }

  //----------

  public TransducerMount getGeometry() {
    return geometry;
  }

  // --- notification ---

  public ChangeManager getChangeManager() {
    return changeManager;
  }

  // --- notification ---

}
