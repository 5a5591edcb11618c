/*
 * Maps a lookup table keyed by a short code, with a name of up to 40 characters per code. Because
 * @Id sits on a getter, JPA uses property access and reads and writes each column through its
 * getter and setter.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;

import java.util.Objects;

import no.torteno.tools.database.ColumnOrder;
import no.torteno.tools.database.DatabaseUtils;
import no.torteno.tools.database.hibernate.BaseDatabaseObject;

import org.jspecify.annotations.Nullable;

@Entity
@ColumnOrder({"boxReference", "boxReferenceName"})
public class BoxRefType3D implements BaseDatabaseObject {

  private short boxReference;

  private String boxReferenceName;

  public BoxRefType3D() {
  }

  public BoxRefType3D(short boxReference, String boxReferenceName) {
    this.boxReference = boxReference;
    this.boxReferenceName = boxReferenceName;
  }

  // Returns the key autoboxed to a Short, so comparing it with an Integer such as 3 through equals
  // gives false.
  public Object primaryKey() {
    return boxReference;
  }

  @Id
  public short getBoxReference() {
    return boxReference;
  }

  public void setBoxReference(short boxReference) {
    this.boxReference = boxReference;
  }

  @Column(length = 40)
  public String getBoxReferenceName() {
    return boxReferenceName;
  }

  public void setBoxReferenceName(String boxReferenceName) {
    // JPA loads the name through this setter, so loaded values pass DatabaseUtils.nullToEmpty; the
    // two-argument constructor skips that call.
    this.boxReferenceName = DatabaseUtils.nullToEmpty(boxReferenceName);
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    return o instanceof BoxRefType3D other
        && (boxReference == other.boxReference
        && Objects.equals(boxReferenceName, other.boxReferenceName));
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, so equal objects hash alike; code 3 with a
    // null name gives 31 * 3 + 0 = 93.
    return 31 * (int) boxReference + Objects.hashCode(boxReferenceName);
  }

  @Override
  public String toString() {
    return "BoxRefType3D{" + "boxReference=" + boxReference + ", boxReferenceName='"
        + boxReferenceName + '\'' + '}';
  }

}
