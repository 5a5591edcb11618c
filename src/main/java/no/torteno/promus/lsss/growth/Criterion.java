package no.torteno.promus.lsss.growth;

import java.util.Comparator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.ToDoubleFunction;

import no.torteno.tools.parameter.Unit;

/**
 * Sorting criterion for schools.
 */
public final class Criterion {

  /**
   * The name of the criterion.
   */
  public final String name;
  /**
   * The unit of the criterion.
   */
  public final Unit unit;
  /**
   * The function used to extract the value of the criterion from a school.
   */
  public final ToDoubleFunction<School> valueExtractor;
  /**
   * Supplies the comparator used to sort schools by this criterion.
   */
  private final Supplier<Comparator<School>> comparatorSupplier;
  /**
   * The function used to format the value of the criterion as a string.
   */
  public final Function<School, String> formatter;
  /**
   * The string to append to the formatted number.
   */
  private final String suffix;
  /**
   * {@code true} if the criterion is enabled, {@code false} otherwise.
   */
  public boolean enabled;

  /**
   * Sorts ascending by the extracted value unless a comparator supplier is given.
   */
  Criterion(String name, Unit unit, ToDoubleFunction<School> valueExtractor,
      Function<School, String> formatter, String suffix) {
    this(name, unit, valueExtractor, () -> Comparator.comparingDouble(valueExtractor), formatter,
        suffix);
  }

  Criterion(String name, Unit unit, ToDoubleFunction<School> valueExtractor,
      Supplier<Comparator<School>> comparatorSupplier, Function<School, String> formatter,
      String suffix) {
    this.name = name;
    this.unit = unit;
    this.valueExtractor = valueExtractor;
    this.comparatorSupplier = comparatorSupplier;
    this.formatter = formatter;
    this.suffix = suffix;
  }

  /**
   * Asks the supplier on each call; the default supplier builds a new comparator every time.
   */
  final Comparator<School> getComparator() {
    return comparatorSupplier.get();
  }

  /**
   * Appends the suffix after one space; an empty suffix leaves the formatted value unchanged, and
   * a null suffix throws.
   */
  final String formatValue(School school) {
    String formatted = formatter.apply(school);
    return suffix.isEmpty() ? formatted : formatted + " " + suffix;
  }
}
