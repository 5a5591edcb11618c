/*
 * Maps a lookup table keyed by a short scatter type code, each with a name of up to 40 characters.
 * @Id on the getter selects property access, so JPA reads and writes both columns through their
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
@ColumnOrder({"scatterType3D", "scatterType3DName"})
public class ScatterType3D implements BaseDatabaseObject {

  private short scatterType3D;

  private String scatterType3DName;

  public ScatterType3D() {
  }

  // Stores the name as given, without the DatabaseUtils.nullToEmpty call that the setter makes.
  public ScatterType3D(short scatterType3D, String scatterType3DName) {
    this.scatterType3D = scatterType3D;
    this.scatterType3DName = scatterType3DName;
  }

  // Returns the key autoboxed to a Short; compared through equals with an Integer of the same
  // value, it gives false.
  public Object primaryKey() {
    return scatterType3D;
  }

  @Id
  public short getScatterType3D() {
    return scatterType3D;
  }

  public void setScatterType3D(short scatterType3D) {
    this.scatterType3D = scatterType3D;
  }

  @Column(length = 40)
  public String getScatterType3DName() {
    return scatterType3DName;
  }

  public void setScatterType3DName(String scatterType3DName) {
    // JPA loads the name through this setter, so every loaded name passes
    // DatabaseUtils.nullToEmpty.
    this.scatterType3DName = DatabaseUtils.nullToEmpty(scatterType3DName);
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    return o instanceof ScatterType3D other
        && (scatterType3D == other.scatterType3D
        && Objects.equals(scatterType3DName, other.scatterType3DName));
  }

  @Override
  public int hashCode() {
    // Uses the same two fields as equals; code 2 with a null name gives 31 * 2 + 0 = 62.
    return 31 * (int) scatterType3D + Objects.hashCode(scatterType3DName);
  }

  @Override
  public String toString() {
    return "ScatterType3D{" + "scatterType3D=" + scatterType3D + ", scatterType3DName='"
        + scatterType3DName + '\'' + '}';
  }

}
