/*
 * Immutable record tying a sonar file to one beam and sample index.
 */
package no.torteno.mask.filter;

import no.torteno.profos.data.SonarFile;

record BeamSample(SonarFile school, int beam, int sample) {
    SonarFile getSchool() { return school; }
    int getBeam() { return beam; }
    int getSample() { return sample; }
}
