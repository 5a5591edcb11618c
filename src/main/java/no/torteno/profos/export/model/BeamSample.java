/*
 * JSON record for one beam's packed sample run starting at startSample; null value arrays are
 * omitted from output.
 */
package no.torteno.profos.export.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import org.jspecify.annotations.Nullable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public final class BeamSample {

    public int beam; // 0-based
    public int startSample; // 0-based
    public float @Nullable [] sv;
    public float @Nullable [] ts;

    public BeamSample(int beam, int startSample) {
        this.beam = beam;
        this.startSample = startSample;
    }

}
