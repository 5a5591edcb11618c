/*
 * Callback for one beam and sample pair, as visited by forEachCell.
 */
package no.torteno.sonar.data.mask;

@FunctionalInterface
public interface CellConsumer {

	void apply(int beam, int sample);

}
