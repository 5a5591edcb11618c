/*
 * Carries one ping's sector limits and writes them as named float uniforms into a Shader. The
 * scale and offset uniforms for the vertex shader are derived from maxRadius.
 */
package no.torteno.promus.lsss.volume;

import no.torteno.tools.jogl.Shader;

record ShaderParams(float minRadius, float maxRadius, float thetaScale, float thetaOffset, float phiScale, float phiOffset, float delta) {
    final void applyTo(final Shader shader) {
       shader.addFloatParam("minR", this.minRadius);
       shader.addFloatParam("maxR", this.maxRadius);
       // x and y are scaled by the maximum radius, so the cube spans the full sector range.
       shader.addFloatParam("xscale", this.maxRadius);
       shader.addFloatParam("xoffset", 0.5F);
       shader.addFloatParam("yscale", this.maxRadius);
       shader.addFloatParam("yoffset", 0.0F);
       // z is scaled by maxRadius * cos(pi/4), about 0.707 times maxRadius. For example, maxRadius
       // 100 gives about 70.7.
       shader.addFloatParam("zscale", this.maxRadius * (float) Math.cos(0.7853981633974483));
       shader.addFloatParam("zoffset", -0.5F);
       shader.addFloatParam("thetaScale", this.thetaScale);
       shader.addFloatParam("thetaOffset", this.thetaOffset);
       shader.addFloatParam("phiScale", this.phiScale);
       shader.addFloatParam("phiOffset", this.phiOffset);
       shader.addFloatParam("delta", this.delta);
    }

}
