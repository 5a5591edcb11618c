/*
 * Adapts a ScatterImportJob to the StoreTask interface under the "Promus" label. It supplies no
 * Swing component for storing or deleting, and it hands both store and delete calls to the wrapped
 * job.
 */
package no.torteno.promus.lsss.engine.database;

import javax.swing.JComponent;

import no.torteno.lsss.modules.interpretation.StoreTask;
import no.torteno.promus.lsss.PromusPlugin;

import org.jspecify.annotations.Nullable;

final class PingRangeStoreTask extends StoreTask {

  private final ScatterImportJob job;

  PingRangeStoreTask(PromusPlugin m, ScatterImportJob job) {
    super(m, "Promus", "PROMUS ping range");
    this.job = job;
  }

  @Override
  public @Nullable JComponent getStoreComponent() {
    return null;
  }

  @Override
  public @Nullable JComponent getDeleteComponent() {
    return null;
  }

  @Override
  public boolean store() {
    return job.hasWork();
  }

  @Override
  public void delete() {
    job.storeCurrentRange();
  }
}
