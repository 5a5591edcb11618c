/*
 * Renders the outline of a ping's sector: the shell between minimum and maximum range, bounded by
 * two angle limits in each direction. updateFromPing rebuilds the vertex lists and the shader
 * bounds from a ping. draw then uploads the bounds, binds the shader and draws arc strips, edge
 * quads and radial fans. The fragment shader throws away every fragment that is outside the sector
 * or near fewer than two boundary surfaces, so mainly the sector's edges stay visible. init must
 * compile the shader before the first draw.
 */
package no.torteno.promus.lsss.beammask;

import com.jogamp.opengl.GL2;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.util.DataUtils;
import no.torteno.tools.jogl.JoglDisposable;
import no.torteno.tools.jogl.JoglUtils;
import no.torteno.tools.jogl.Shader;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.math.GeometryUtils;
import no.torteno.tools.math.linalg.Vec3;

import no.torteno.promus.display.PingGeometry;

final class RangeSectorNode extends JoglDisplayNode {

    /**
     * Used as the shader's delta: a fragment within this distance of a boundary surface counts as
     * being on it.
     */
    private static final float DEFAULT_RADIUS = 1f;

    /**
     * Besides any geometric use, the components of this vector are written into the shader as its
     * constant RGB colour; (0, 0, 1) gives blue.
     */
    private final Vec3 axis = new Vec3(0, 0, 1);

    private List<Vec3> edgePointsMin = List.of();
    private List<Vec3> edgePointsMax = List.of();
    private List<List<Vec3>> arcStripsInner = List.of();
    private List<List<Vec3>> arcStripsOuter = List.of();
    private List<Vec3> radialLinesInner = List.of();
    private List<Vec3> radialLinesOuter = List.of();

    private final Shader shader = new Shader();
    // Range limits and angles (radians) passed to the fragment shader
    private SectorBounds params = new SectorBounds(0, 0, 0, 0, 0, 0, 0);

    @Override
    public void init(GL2 gl, List<JoglDisposable> disposables) {
        shader.init(gl, disposables, vertexShaderSource(), fragmentShaderSource());
    }

    void updateFromPing(Ping ping) {
        PingGeometry geo = PingGeometry.fromPing(ping);
        float rmin = DataUtils.getMinRange(ping);
        float rmax = DataUtils.getMaxRange(ping);
        float phi1 = (float) geo.getStartAngle();
        float phi2 = (float) geo.getEndAngle();
        float theta1 = (float) geo.getStartDepth();
        float theta2 = (float) geo.getEndDepth();
        float thickness = DEFAULT_RADIUS;
        // Start/end angle become minPhi/maxPhi and start/end depth become minTheta/maxTheta,
        // matching the order of SectorBounds' components.
        params = new SectorBounds(rmin, rmax, phi1, phi2, theta1, theta2, thickness);
        buildEdgePoints(theta1, theta2, phi1, phi2, rmin, rmax);
        buildArcStrips(theta1, theta2, phi1, phi2, rmin, rmax);
        buildRadialLines(theta1, theta2, phi1, phi2, rmax);
    }

    private String axisText() {
        return axis.x() + ", " + axis.y() + ", " + axis.z();
    }

    private void buildEdgePoints(float theta1, float theta2, float phi1, float phi2, float rInner, float rOuter) {
        // The outer points reach 1.5 × rOuter, past the shell. The shader discards anything beyond
        // maxR, so the visible quad still ends at the outer range. Each list's four points form a
        // two-triangle strip spanning phi1 to phi2 at one theta limit.
        double stretch = 1.5;
        edgePointsMin = List.of(GeometryUtils.sphericalToCartesian(rInner, theta1, phi1),
                GeometryUtils.sphericalToCartesian(stretch * rOuter, theta1, phi1),
                GeometryUtils.sphericalToCartesian(rInner, theta1, phi2),
                GeometryUtils.sphericalToCartesian(stretch * rOuter, theta1, phi2));
        edgePointsMax = List.of(GeometryUtils.sphericalToCartesian(rInner, theta2, phi1),
                GeometryUtils.sphericalToCartesian(stretch * rOuter, theta2, phi1),
                GeometryUtils.sphericalToCartesian(rInner, theta2, phi2),
                GeometryUtils.sphericalToCartesian(stretch * rOuter, theta2, phi2));
    }

    private void buildArcStrips(float theta1, float theta2, float phi1, float phi2, float rInner, float rOuter) {
        // The half-step slack lets one more iteration run when the next step overshoots the end by
        // less than half a step, and the clamp pulls that iteration back onto the end. For 0° to
        // 13° this gives 0, 5, 10, then 15 clamped to 13. Each strip also reaches phi + dPhi, so
        // the last one can extend past phi2; the shader discards that part.
        double dTheta = Math.toRadians(5.0);
        double dPhi = Math.toRadians(5.0);
        List<List<Vec3>> inner = new ArrayList<>();
        List<List<Vec3>> outer = new ArrayList<>();
        for (double phi = phi1; phi < phi2 + dPhi / 2; phi += dPhi) {
            phi = Math.clamp(phi, phi1, phi2);
            List<Vec3> pin = new ArrayList<>();
            List<Vec3> pout = new ArrayList<>();
            // Each theta adds a vertex pair at phi and phi + dPhi, so the triangle strip zig-zags
            // across one 5° band.
            for (double theta = theta1; theta < theta2 + dTheta / 2; theta += dTheta) {
                theta = Math.clamp(theta, theta1, theta2);
                pin.add(GeometryUtils.sphericalToCartesian(rInner, theta, phi));
                pin.add(GeometryUtils.sphericalToCartesian(rInner, theta, phi + dPhi));
                pout.add(GeometryUtils.sphericalToCartesian(rOuter, theta, phi));
                pout.add(GeometryUtils.sphericalToCartesian(rOuter, theta, phi + dPhi));
            }
            inner.add(pin);
            outer.add(pout);
        }
        arcStripsInner = inner;
        arcStripsOuter = outer;
    }

    private void buildRadialLines(float theta1, float theta2, float phi1, float phi2, float rMax) {
        // A 1° step gives origin-to-rMax segments at both phi limits. drawLoopPair draws them as
        // triangle strips, so neighbouring segments become thin fans. Because the loop uses <=, it
        // can stop short of theta2 when the span is not a whole number of degrees.
        double dTheta = Math.toRadians(1.0);
        List<Vec3> rl1 = new ArrayList<>();
        List<Vec3> rl2 = new ArrayList<>();
        for (double theta = theta1; theta <= theta2; theta += dTheta) {
            rl1.add(GeometryUtils.sphericalToCartesian(0, theta, phi1));
            rl1.add(GeometryUtils.sphericalToCartesian(rMax, theta, phi1));
            rl2.add(GeometryUtils.sphericalToCartesian(0, theta, phi2));
            rl2.add(GeometryUtils.sphericalToCartesian(rMax, theta, phi2));
        }
        radialLinesInner = rl1;
        radialLinesOuter = rl2;
    }

    private static String vertexShaderSource() {
        // The object-space vertex position is passed on as varyings so the fragment tests work in
        // model coordinates, not screen coordinates.
        return """
                        varying float xpos;
                        varying float ypos;
                        varying float zpos;
                        void main(void)
                        {
                          xpos = gl_Vertex.x;
                          ypos = gl_Vertex.y;
                          zpos = gl_Vertex.z;
                          gl_Position = gl_ModelViewProjectionMatrix * gl_Vertex;
                        }
                        """;
    }

    // Keeps only fragments inside the sector that lie close to at least two of its boundary surfaces
    private String fragmentShaderSource() {
        // Range limits are hard, while the angle limits allow eps = 0.001 rad of slack. The six
        // tests measure the distance to the same direction on the minR and maxR spheres, and to
        // the four angle boundaries at the same radius. A fragment lying on the inner shell next
        // to the minTheta boundary scores 2 and survives. axisText is spliced into vec4(...) to
        // set the colour.
        return """
                        uniform float minR;
                        uniform float maxR;
                        uniform float minPhi;
                        uniform float maxPhi;
                        uniform float minTheta;
                        uniform float maxTheta;
                        uniform float delta;
                        varying float xpos;
                        varying float ypos;
                        varying float zpos;
                        const float eps = 0.001;
                        void main(void)
                        {
                           vec3 xyz = vec3(xpos, ypos, zpos);
                           float rad = length(xyz);
                           if (rad < minR || rad > maxR) discard;
                           float phi = acos(xyz.z / rad);
                           if (phi < minPhi - eps || phi > maxPhi + eps) discard;
                           float theta = atan(xyz.y, xyz.x);
                           if (theta < minTheta - eps || theta > maxTheta + eps) discard;
                           int pass = int(distance(xyz, vec3(minR * sin(phi) * cos(theta), minR * sin(phi) * sin(theta), minR * cos(phi))) < delta);
                            pass += int(distance(xyz, vec3(maxR * sin(phi) * cos(theta), maxR * sin(phi) * sin(theta), maxR * cos(phi))) < delta);
                            pass += int(distance(xyz, vec3(rad * sin(phi) * cos(minTheta), rad * sin(phi) * sin(minTheta), rad * cos(phi))) < delta);
                            pass += int(distance(xyz, vec3(rad * sin(phi) * cos(maxTheta), rad * sin(phi) * sin(maxTheta), rad * cos(phi))) < delta);
                            pass += int(distance(xyz, vec3(rad * sin(minPhi) * cos(theta), rad * sin(minPhi) * sin(theta), rad * cos(minPhi))) < delta);
                            pass += int(distance(xyz, vec3(rad * sin(maxPhi) * cos(theta), rad * sin(maxPhi) * sin(theta), rad * cos(maxPhi))) < delta);
                            if (pass <= 1) discard;
                            gl_FragColor = vec4(""" + axisText() + """
                            , 1);
                            }
                            """;
    }

    private void drawArcStrips(GL2 gl) {
        // Each strip gets its own glBegin/glEnd, so separate bands are never joined by stray
        // triangles.
        for (final List<Vec3> strip : arcStripsInner) {
            gl.glBegin(GL2.GL_TRIANGLE_STRIP);
            JoglUtils.renderVertexList(gl, strip);
            gl.glEnd();
        }
        for (final List<Vec3> strip : arcStripsOuter) {
            gl.glBegin(GL2.GL_TRIANGLE_STRIP);
            JoglUtils.renderVertexList(gl, strip);
            gl.glEnd();
        }
    }

    private static void drawLoopPair(GL2 gl, List<Vec3> loop1, List<Vec3> loop2) {
        gl.glBegin(GL2.GL_TRIANGLE_STRIP);
        JoglUtils.renderVertexList(gl, loop1);
        gl.glEnd();
        gl.glBegin(GL2.GL_TRIANGLE_STRIP);
        JoglUtils.renderVertexList(gl, loop2);
        gl.glEnd();
    }

    private void drawEdges(GL2 gl) {
        drawLoopPair(gl, edgePointsMin, edgePointsMax);
    }

    private void drawRadialLines(GL2 gl) {
        drawLoopPair(gl, radialLinesInner, radialLinesOuter);
    }

    @Override
    protected void draw(GL2 gl) {
        // The uniforms are set before the shader is bound. Until updateFromPing runs, maxR is 0
        // and every list is empty, so nothing appears.
        params.addUniforms(shader);
        shader.use(gl);
        drawArcStrips(gl);
        drawEdges(gl);
        drawRadialLines(gl);
        shader.release(gl);
    }
}
