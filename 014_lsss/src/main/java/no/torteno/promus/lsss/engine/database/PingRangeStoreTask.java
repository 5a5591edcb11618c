/*
 * Adapts a scatter store to the StoreTask contract. It offers no store or delete panel, store()
 * returns whether the scatter store holds unsaved data, and delete() does nothing but refresh that
 * store.
 */
package no.torteno.promus.lsss.engine.database;

import javax.swing.JComponent;

import no.torteno.lsss.modules.interpretation.StoreTask;
import no.torteno.promus.lsss.PromusPlugin;

import org.jspecify.annotations.Nullable;

final class PingRangeStoreTask extends StoreTask {
   private final ScatterStore scatterStore;

   PingRangeStoreTask(PromusPlugin engine, ScatterStore scatterStore) {
      super(engine, "PROMUS", "PROMUS ping range");
      this.scatterStore = scatterStore;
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
      return scatterStore.hasUnsavedData();
   }

   @Override
   public void delete() {
      scatterStore.refresh();
   }
}
