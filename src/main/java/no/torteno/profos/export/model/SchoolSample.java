/*
 * JSON record for one school: its number and its exported pings.
 */
package no.torteno.profos.export.model;

import java.util.ArrayList;
import java.util.List;

public final class SchoolSample {

    public int id;
    public List<PingSample> pings = new ArrayList<>();

    public SchoolSample(int id) {
        this.id = id;
    }

}
