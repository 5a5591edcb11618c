/*
 * Holds per-ping range and angle limits and pushes them to a shader as named float uniforms. The
 * x, y and z scales are all derived from maxR, and the offsets are fixed constants.
 */
package no.torteno.promus.lsss.beammask;

import no.torteno.tools.jogl.Shader;

record ShaderParams(
    float minR,
    float maxR,
    float thetaScale,
    float thetaOffset,
    float phiScale,
    float phiOffset,
    float delta
) {

  final void addUniforms(final Shader shader) {
    shader.addFloatParam("minR", minR);
    shader.addFloatParam("maxR", maxR);
    shader.addFloatParam("xscale", maxR);
    shader.addFloatParam("xoffset", 0.5f);
    shader.addFloatParam("yscale", maxR);
    shader.addFloatParam("yoffset", 0.0f);
    // cos(pi/4) is about 0.7071, so maxR 100 gives a zscale near 70.71.
    shader.addFloatParam("zscale", maxR * (float) Math.cos(Math.PI / 4.0));
    shader.addFloatParam("zoffset", -0.5f);
    shader.addFloatParam("thetaScale", thetaScale);
    shader.addFloatParam("thetaOffset", thetaOffset);
    shader.addFloatParam("phiScale", phiScale);
    shader.addFloatParam("phiOffset", phiOffset);
    shader.addFloatParam("delta", delta);
  }
}
