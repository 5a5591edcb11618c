/*
 * Holds the sector's radial and angular limits and the boundary tolerance as one immutable value.
 * addUniforms passes each component to the shader under the uniform name RangeSectorNode's
 * fragment program declares, so renaming a uniform means changing both places.
 */
package no.torteno.promus.lsss.beammask;

import no.torteno.tools.jogl.Shader;

record SectorBounds(float minR, float maxR, float minPhi, float maxPhi, float minTheta, float maxTheta, float delta) {
    final void addUniforms(Shader shader) {
        shader.addFloatParam("minR", minR);
        shader.addFloatParam("maxR", maxR);
        shader.addFloatParam("minPhi", minPhi);
        shader.addFloatParam("maxPhi", maxPhi);
        shader.addFloatParam("minTheta", minTheta);
        shader.addFloatParam("maxTheta", maxTheta);
        shader.addFloatParam("delta", delta);
    }
}
