package no.torteno.prombe.lsss.engine.database.grid;

/**
 * The comparison uses float ==, so if the first value is NaN, no later call ever matches it.
 */
public final class FloatOnce {
   public float value;
   private boolean first = true;

   // Stores the first value; later calls report whether they match it
   public boolean assignFirst(float value) {
      if (!this.first) {
         return this.value == value;
      } else {
         this.first = false;
         this.value = value;
         return true;
      }
   }
}
