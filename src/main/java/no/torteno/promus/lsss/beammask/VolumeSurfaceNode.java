/*
 * Draws surface polygons from a marching cube over a fixed cube, coloured by a GLSL shader that
 * keeps only fragments near the ping's clamped spherical volume. Shader sources are built once in
 * the constructor and handed to the shader in init, which must precede draw. Every draw pushes the
 * uniforms from the ShaderParams last set by updateFromPing. updateCornerParams sets the cube's
 * corner values, from which the marching cube is built each frame.
 */
package no.torteno.promus.lsss.beammask;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.util.DataUtils;
import no.torteno.promus.display.PingGeometry;
import no.torteno.tools.jogl.JoglDisposable;
import no.torteno.tools.jogl.Shader;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.jogl.volumetric.MarchingCube;
import no.torteno.tools.jogl.volumetric.VolumeDisplayer;
import no.torteno.tools.math.linalg.Vec3;

/**
 * A display node that renders the surface of the beam volume using a marching cube and a GLSL shader.
 */
public final class VolumeSurfaceNode extends JoglDisplayNode {

  private final VolumeDisplayer displayer;

  private final Shader shader = new Shader();

  private final String vertexSource;

  private final String fragmentSource;

  private static final float unit = 1f;

  /**
   * Cube spanning -1..1 on each axis; its order matches cornerParams entry by entry.
   */
  private final Vec3[] cubeCorners = {
      new Vec3(-unit, -unit, -unit), new Vec3(unit, -unit, -unit),
      new Vec3(unit, -unit, unit), new Vec3(-unit, -unit, unit),
      new Vec3(-unit, unit, -unit), new Vec3(unit, unit, -unit),
      new Vec3(unit, unit, unit), new Vec3(-unit, unit, unit),
  };

  /**
   * All eight start at -1, so every corner sits on the same side of the zero isovalue until
   * updateCornerParams runs.
   */
  private float[] cornerParams = {
      -1.0f, -1.0f, -1.0f, -1.0f, -1.0f, -1.0f, -1.0f, -1.0f
  };

  /**
   * Passed as the delta uniform: fragments farther than this from the clamped point are discarded.
   */
  private static final float deltaValue = 12.0f;

  /**
   * All zeros until updateFromPing runs.
   */
  private ShaderParams params = new ShaderParams(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);

  /**
   * Constructs a new volume surface node.
   *
   * @param displayer the volume displayer
   * @param extraInjection whether extra shader code should be injected
   * @param injectCode extra shader code used when extraInjection is true
   * @param markerColor the GLSL color of the marker
   */
  public VolumeSurfaceNode(final VolumeDisplayer displayer, final boolean extraInjection,
      final String injectCode, final String markerColor) {
    this.displayer = displayer;
    this.vertexSource = buildVertexSource();
    this.fragmentSource = buildFragmentSource(extraInjection, injectCode, markerColor);
  }

  /**
   * Updates the shader parameters from a ping geometry.
   *
   * @param ping the ping
   */
  public void updateFromPing(final Ping ping) {
    PingGeometry geometry = PingGeometry.fromPing(ping);
    float minRange = DataUtils.getMinRange(ping);
    float maxRange = DataUtils.getMaxRange(ping);

    // Theta takes the depth span and phi the angle span; e.g. start angle 0.2 and end 1.0 give
    // phiScale 0.8 and phiOffset 0.2, so phi clamps to 0.2..1.0.
    float minPhi = (float) geometry.getStartAngle();
    float maxPhi = (float) geometry.getEndAngle();
    float minTheta = (float) geometry.getStartDepth();
    float maxTheta = (float) geometry.getEndDepth();

    this.params = new ShaderParams(minRange, maxRange, maxTheta - minTheta, minTheta, maxPhi - minPhi, minPhi, deltaValue);
  }

  /**
   * Offsets, then scales, each raw vertex per axis and passes it on as xpos/ypos/zpos, while the
   * position is transformed by the usual matrices.
   */
  private static String buildVertexSource() {
    return "uniform float xscale;\n"
        + "uniform float xoffset;\n"
        + "uniform float yscale;\n"
        + "uniform float yoffset;\n"
        + "uniform float zscale;\n"
        + "uniform float zoffset;\n"
        + "\n"
        + "varying float xpos;\n"
        + "varying float ypos;\n"
        + "varying float zpos;\n"
        + "\n"
        + "void main(void)\n"
        + "{\n"
        + "  xpos = (gl_Vertex.x + xoffset) * xscale;\n"
        + "  ypos = (gl_Vertex.y + yoffset) * yscale;\n"
        + "  zpos = (gl_Vertex.z + zoffset) * zscale;\n"
        + "  gl_Position = gl_ModelViewProjectionMatrix * gl_Vertex;\n"
        + "}\n";
  }

  /**
   * Clamps the point's radius and both angles to the ping limits, rebuilds the clamped point and
   * measures how far the real point lies from it.
   */
  private static String buildFragmentSource(final boolean extraInjection, final String injectCode,
      final String markerColor) {
    StringBuilder fragment = new StringBuilder();
    fragment.append("uniform float xscale;\n");
    fragment.append("uniform float yscale;\n");
    fragment.append("uniform float zscale;\n");
    fragment.append("uniform float minR;\n");
    fragment.append("uniform float maxR;\n");
    fragment.append("uniform float thetaScale;\n");
    fragment.append("uniform float thetaOffset;\n");
    fragment.append("uniform float phiScale;\n");
    fragment.append("uniform float phiOffset;\n");
    fragment.append("uniform float delta;\n");
    fragment.append("\n");
    fragment.append("varying float xpos;\n");
    fragment.append("varying float ypos;\n");
    fragment.append("varying float zpos;\n");
    fragment.append("\n");
    fragment.append("void main(void)\n");
    fragment.append("{\n");
    fragment.append("   vec3 xyz = vec3(xpos, ypos, zpos);\n");
    fragment.append("   float rad = length(xyz);\n");
    fragment.append("   float radClamped = clamp(rad, minR, maxR);\n");
    fragment.append("\n");
    fragment.append("   float phi = acos(xyz.z / rad);\n");
    fragment.append("   float phiClamped = clamp(phi, phiOffset, phiOffset + phiScale);\n");
    fragment.append("\n");
    fragment.append("   float theta = atan(xyz.y, xyz.x);\n");
    fragment.append("   float thetaClamped = clamp(theta, thetaOffset, thetaOffset + thetaScale);\n");
    fragment.append("\n");
    fragment.append("   vec3 clampedxyz = vec3(radClamped * sin(phiClamped) * cos(thetaClamped), radClamped * sin(phiClamped) * sin(thetaClamped), radClamped * cos(phiClamped));\n");
    fragment.append("\n");
    fragment.append("   float diff = distance(clampedxyz, xyz);\n");

    // injectCode is appended raw before the discard test, so it must be valid GLSL statements and
    // may use diff, xyz and the uniforms above.
    if (extraInjection) {
      fragment.append(injectCode);
      fragment.append("   if (diff > delta) discard;\n");
    } else {
      // Points inside the volume clamp to themselves, giving diff 0, so the 0.1 cut also discards
      // them and only a shell up to delta outside remains.
      fragment.append("   if (diff > delta || diff <= 0.1) discard;\n");
    }

    // markerColor is spliced in as GLSL text, so it must read as a vec3 or three floats that, with
    // 1.0, make a vec4.
    fragment.append("   gl_FragColor = vec4(").append(markerColor).append(", 1.0);\n");
    fragment.append("}\n");
    return fragment.toString();
  }

  @Override
  public void init(final GL2 gl, final List<JoglDisposable> disposables) {
    shader.init(gl, disposables, vertexSource, fragmentSource);
  }

  @Override
  protected void draw(final GL2 gl) {
    // Uniforms are set every draw, so a new updateFromPing shows on the next frame.
    params.addUniforms(shader);
    gl.glPushMatrix();
    float scale = displayer.getScaleFactor();
    // Z gets 1/sqrt(2), the same factor as the cos(pi/4) in zscale.
    gl.glScalef(scale, scale, scale / (float) Math.sqrt(2));
    // The shift equals the xoffset 0.5 and zoffset -0.5 uniforms used by the vertex shader.
    gl.glTranslatef(0.5f, 0.0f, -0.5f);
    // A fresh cube is built each frame from the current cornerParams at isovalue 0.
    MarchingCube cube = new MarchingCube(0.0f, cubeCorners, cornerParams);
    shader.use(gl);

    for (MarchingCube.Polygon polygon : cube.getPolys()) {
      gl.glBegin(GL2.GL_POLYGON);
      for (Vec3 point : polygon.getPoints()) {
        gl.glVertex3f(point.x(), point.y(), point.z());
      }
      gl.glEnd();
    }

    // Releasing the shader and popping the matrix keep this node's state from leaking into later
    // drawing.
    shader.release(gl);
    gl.glPopMatrix();
  }

  /**
   * Updates the corner parameters for the marching cube based on min/max bounds.
   *
   * @param minValue the minimum bound
   * @param maxValue the maximum bound
   */
  public void updateCornerParams(final Vec3 minValue, final Vec3 maxValue) {
    // Replaces the whole array; the next draw builds its cube from it.
    this.cornerParams = VolumeDisplayer.computeCornerParams(this.cubeCorners, minValue, maxValue);
  }
}
