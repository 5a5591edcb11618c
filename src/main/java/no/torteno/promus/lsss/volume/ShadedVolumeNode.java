/*
 * Draws a volume sector as a GLSL-shaded cube. init compiles a vertex shader and a fragment
 * shader; the fragment shader's discard test depends on whether the node is a volume or a surface.
 * update takes the sector's range and angle limits from a ping. draw applies those values as
 * uniforms, scales and shifts the cube, and renders the polygons produced by marching cubes from
 * the corner parameters. The fragment shader discards pixels by their distance from the sector, so
 * only the volume or its boundary stays visible.
 */
package no.torteno.promus.lsss.volume;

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

public final class ShadedVolumeNode extends JoglDisplayNode {

   private final VolumeDisplayer volume;
   private final Shader shader = new Shader();
   private final String vertexSource;
   private final String fragmentSource;
   private static final float UNIT_SIZE = 1.0F;
   /**
    * The eight corners of a cube spanning -1 to 1 on each axis. They are also the input to
    * computeCornerParams.
    */
   private final Vec3[] cubeCorners;
   /**
    * Every corner value starts at -1, until updateCornerParams supplies real values.
    */
   private float[] cornerParams;
   /**
    * The largest distance from the sector, in shader units, at which a fragment is still drawn.
    */
   private static final float DELTA = 12.0F;
   private ShaderParams params;

   public ShadedVolumeNode(final VolumeDisplayer volume, boolean isVolume, String shaderSnippet, String fragmentColor) {
      this.cubeCorners = new Vec3[]{new Vec3(-1.0F, -1.0F, -1.0F), new Vec3(1.0F, -1.0F, -1.0F), new Vec3(1.0F, -1.0F, 1.0F), new Vec3(-1.0F, -1.0F, 1.0F), new Vec3(-1.0F, 1.0F, -1.0F), new Vec3(1.0F, 1.0F, -1.0F), new Vec3(1.0F, 1.0F, 1.0F), new Vec3(-1.0F, 1.0F, 1.0F)};
      this.cornerParams = new float[]{-1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F};
      // All values are zero until update is called with a ping.
      this.params = new ShaderParams(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
      this.volume = volume;
      this.vertexSource = vertexShaderSource();
      this.fragmentSource = fragmentShaderSource(isVolume, shaderSnippet, fragmentColor);
   }

   public void update(final Ping sonarData) {
      PingGeometry geo = PingGeometry.fromPing(sonarData);
      float rmin = DataUtils.getMinRange(sonarData);
      float rmax = DataUtils.getMaxRange(sonarData);
      float phiMin = (float) geo.getStartAngle();
      float phiMax = (float) geo.getEndAngle();
      float thetaMin = (float) geo.getStartDepth();
      float thetaMax = (float) geo.getEndDepth();
      // Each angle is passed as a span and a start, so the shader clamps to [offset,
      // offset+scale].
      this.params = new ShaderParams(rmin, rmax, thetaMax - thetaMin, thetaMin, phiMax - phiMin, phiMin, DELTA);
   }

   private static String vertexShaderSource() {
      // Untransformed vertices are mapped into sector space through (v + offset) * scale. This
      // gives position values that are interpolated across each polygon.
      return "uniform float xscale;\nuniform float xoffset;\nuniform float yscale;\nuniform float yoffset;\nuniform float zscale;\nuniform float zoffset;\n\nvarying float xpos;\nvarying float ypos;\nvarying float zpos;\n\nvoid main(void)\n{\n  xpos = (gl_Vertex.x + xoffset) * xscale;\n  ypos = (gl_Vertex.y + yoffset) * yscale;\n  zpos = (gl_Vertex.z + zoffset) * zscale;\n  gl_Position = gl_ModelViewProjectionMatrix * gl_Vertex;\n}\n";
   }

   private static String fragmentShaderSource(boolean isVolume, String shaderSnippet, String fragmentColor) {
      // Each fragment is converted to spherical coordinates and clamped to the sector's radius and
      // angle limits. The clamped point is converted back, and diff is its distance from the
      // original point. A fragment inside the sector therefore has a diff of 0.
      StringBuilder sb = (new StringBuilder()).append("uniform float xscale;\n").append("uniform float yscale;\n").append("uniform float zscale;\n").append("uniform float minR;\n").append("uniform float maxR;\n").append("uniform float thetaScale;\n").append("uniform float thetaOffset;\n").append("uniform float phiScale;\n").append("uniform float phiOffset;\n").append("uniform float delta;\n\n").append("varying float xpos;\n").append("varying float ypos;\n").append("varying float zpos;\n\n").append("void main(void)\n").append("{\n").append("   vec3 xyz = vec3(xpos, ypos, zpos);\n").append("   float rad = length(xyz);\n").append("   float radClamped = clamp(rad, minR, maxR);\n\n").append("   float phi = acos(xyz.z / rad);\n").append("   float phiClamped = clamp(phi, phiOffset, phiOffset + phiScale);\n\n").append("   float theta = atan(xyz.y, xyz.x);\n").append("   float thetaClamped = clamp(theta, thetaOffset, thetaOffset + thetaScale);\n\n").append("   vec3 clampedxyz = vec3(radClamped * sin(phiClamped) * cos(thetaClamped), radClamped * sin(phiClamped) * sin(thetaClamped), radClamped * cos(phiClamped));\n\n").append("   float diff = distance(clampedxyz, xyz);\n");
      if (isVolume) {
         // Volume mode inserts the caller's snippet before the distance test and keeps everything
         // within delta of the sector, including its inside.
         sb.append(shaderSnippet).append("   if (diff > delta) discard;\n");
      } else {
         // Surface mode also discards fragments with diff at most 0.1, which removes the inside.
         // Only a shell just outside the sector boundary is left.
         sb.append("   if (diff > delta || diff <= 0.1) discard;\n");
      }

      sb.append("   gl_FragColor = vec4(").append(fragmentColor).append(", 1.0);\n").append("}\n");
      return sb.toString();
   }

   /**
    * Needs a live GL context and has to run before draw so the shader exists.
    */
   public void init(GL2 gl, List<JoglDisposable> destruction) {
      this.shader.init(gl, destruction, this.vertexSource, this.fragmentSource);
   }

   protected void draw(GL2 gl) {
      // Uniforms are set on every frame, so the values from the latest update take effect.
      this.params.applyTo(this.shader);
      gl.glPushMatrix();
      float scale = this.volume.getScaleFactor();
      // The z axis gets the shared scale divided by sqrt(2).
      gl.glScalef(scale, scale, scale / (float) Math.sqrt(2.0));
      // This shift equals the xoffset 0.5 and zoffset -0.5 that ShaderParams passes to the vertex
      // shader.
      gl.glTranslatef(0.5F, 0.0F, -0.5F);
      // The marching cube is rebuilt on every draw at isolevel 0 from the current corner
      // parameters, so a call to updateCornerParams shows on the next frame.
      MarchingCube cube = new MarchingCube(0.0F, this.cubeCorners, this.cornerParams);
      this.shader.use(gl);

      for (MarchingCube.Polygon poly : cube.getPolys()) {
         gl.glBegin(9);

         for (Vec3 vc : poly.getPoints()) {
            gl.glVertex3f(vc.x(), vc.y(), vc.z());
         }

         gl.glEnd();
      }

      this.shader.release(gl);
      gl.glPopMatrix();
   }

   /**
    * Computes a value for each cube corner from the two given points. These values decide which
    * polygons the marching cube produces.
    */
   public void updateCornerParams(final Vec3 c0, final Vec3 c1) {
      this.cornerParams = VolumeDisplayer.computeCornerParams(this.cubeCorners, c0, c1);
   }
}
