/*
 * JSON record for one ping: its qualified id, time as text, grid sample spacing, and beams holding
 * masked samples.
 */
package no.torteno.profos.export.model;

import java.util.ArrayList;
import java.util.List;

import no.torteno.profos.data.Ping;

public final class PingSample {

    public String ping;
    public String time;
    public float sampleDistance;
    public List<BeamSample> beams = new ArrayList<>();

    public PingSample(Ping p) {
        this.ping = p.getId().getQualifiedName();
        this.time = p.getTime().toString();
        this.sampleDistance = p.getGrid().getResolution();
    }
}
