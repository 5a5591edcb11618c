/*
 * Grid cell address made of row and column, ordered by row first and then by column, so (1, 5)
 * sorts before (2, 0).
 */
package no.torteno.prombe.lsss.engine.database.grid;

public record CellKey(int row, int column) implements Comparable {
   @Override
   public String toString() {
      return "(" + this.row + ", " + this.column + ")";
   }

   public int rangeBin() {
      return this.row;
   }

   public int thetaBin() {
      return this.column;
   }

   public int compareKey(CellKey other) {
      int result = Integer.compare(this.row, other.row);
      return result != 0 ? result : Integer.compare(this.column, other.column);
   }

   /**
    * The raw Comparable takes Object; any argument that is not a CellKey fails the cast with
    * ClassCastException.
    */
   @Override
   public int compareTo(Object other) {
      return this.compareKey((CellKey)other);
   }
}
