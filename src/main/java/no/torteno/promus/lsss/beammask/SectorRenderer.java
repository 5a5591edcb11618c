/*
 * Draws the boundary surfaces of a beam sector bounded in range, depth, polar angle phi and
 * azimuth theta, using coarse geometry that fragment shaders cut to shape. update derives the
 * limits from the ping's beam grid item and the GridConf limits, stores them as uniforms in four
 * shaders and rebuilds the vertex lists. drawAll then draws each list with its shader. initShaders
 * must run before drawAll, and nothing is drawn until update has built geometry.
 */
package no.torteno.promus.lsss.beammask;

import com.jogamp.opengl.GL2;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import no.torteno.korona.data.ping.Ping;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.lsss.phantomconf.GridConf;
import no.torteno.tools.jogl.JoglDisposable;
import no.torteno.tools.jogl.Shader;
import no.torteno.tools.math.linalg.Matrix4;
import no.torteno.tools.math.linalg.Vec3;

final class SectorRenderer {

    /**
     * Fragment tolerance uploaded as the delta uniform to every shader, in the units of the vertex
     * positions.
     */
    private static final float STEP = 0.1f;
    /**
     * These four vectors are the RGB colours baked into the shaders: blue for range faces, cyan
     * for depth faces, yellow for depth rings and (0.5, 1, 0) for phi strips.
     */
    private final Vec3 unitZ = new Vec3(0, 0, 1);
    private final Vec3 topCorner = new Vec3(0, 1, 1);
    private final Vec3 cornerXY = new Vec3(1, 1, 0);
    private final Vec3 midEdge = new Vec3(0.5f, 1, 0);
    private final Shader rangeThetaPhiShader = new Shader();
    private final Shader rangeDepthPhiShader = new Shader();
    private final Shader rangeDepthShader = new Shader();
    private final Shader depthPhiShader = new Shader();
    /**
     * Each update rebuilds this geometry, and the empty defaults make drawAll draw nothing before
     * the first update.
     */
    private List<Vec3> minDepthCorners = List.of();
    private List<Vec3> maxDepthCorners = List.of();
    private List<ProjectedPoint> minDepthFaceA = List.of();
    private List<ProjectedPoint> minDepthFaceB = List.of();
    private List<ProjectedPoint> minDepthRingA = List.of();
    private List<ProjectedPoint> minDepthRingB = List.of();
    private List<List<ProjectedPoint>> minPhiStrips = List.of();
    private List<List<ProjectedPoint>> maxPhiStrips = List.of();

    /**
     * Java float text such as 1.0 gives the three GLSL float literals of the colour vec4.
     */
    private static String formatVec3(Vec3 v) {
        return v.x() + ", " + v.y() + ", " + v.z();
    }

    void update(Ping ping, GridConf view, Matrix4 worldFromView) {
        // Only the range faces use the inverse, mapping plain corners. The other builders pass
        // worldFromView to ProjectedPoint.of, whose transformed z becomes the per-vertex depth.
        Matrix4 viewFromWorld = worldFromView.inverse();
        BeamGridPingItem bc = ping.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
        // Without a beam grid item, the previous geometry and uniforms stay in place.
        if (bc == null) {
            return;
        }
        double beamWidth = bc.spanY();
        // The azimuth range is symmetric: a spanY of 0.2 rad gives theta from -0.1 to 0.1.
        double minTheta = -0.5 * beamWidth;
        double maxTheta = 0.5 * beamWidth;
        float pw = bc.averageSpacingX();
        // Fan limits are truncated to int and clamped to rows 1..rowCount, so the beam index below
        // is at least 1.
        int firstBin = Math.max((int) view.fanLimits.getValue().min(), 1);
        int lastBin = Math.min((int) view.fanLimits.getValue().max(), bc.getRowCount());
        // Each phi limit uses the first beam of a row, widened by half a beam spacing. With 4
        // beams per row, row 2 maps to beam (2-1)*4+1 = 5. The last row bounds minPhi and the
        // first row bounds maxPhi.
        double minPhi = bc.beamXRadians((lastBin - 1) * bc.getBeamsPerRow() + 1) - pw * 0.5;
        double maxPhi = bc.beamXRadians((firstBin - 1) * bc.getBeamsPerRow() + 1) + pw * 0.5;
        float minR = view.rangeLimits.getValue().min();
        float maxR = view.rangeLimits.getValue().max();

        updateRangeFaces(view, viewFromWorld, (float) minTheta, (float) maxTheta, (float) minPhi, (float) maxPhi, minR, maxR);
        updateDepthFaces(view, worldFromView, (float) minTheta, (float) maxTheta, (float) minPhi, (float) maxPhi, minR, maxR);
        updateDepthRings(view, worldFromView, (float) minTheta, (float) maxTheta, (float) minPhi, (float) maxPhi, minR, maxR);
        updatePhiStrips(view, worldFromView, (float) minTheta, (float) maxTheta, (float) minPhi, (float) maxPhi, minR, maxR);
    }

    /**
     * Sets the range/theta/phi shader's uniforms and builds two squares, ±maxR wide, at the
     * minimum and maximum depth limits. The shader keeps only the parts inside the range, phi and
     * theta limits.
     */
    private void updateRangeFaces(GridConf view, Matrix4 viewFromWorld, float minTheta, float maxTheta, float minPhi, float maxPhi, float minR, float maxR) {
        rangeThetaPhiShader.addFloatParam("minR", minR);
        rangeThetaPhiShader.addFloatParam("maxR", maxR);
        rangeThetaPhiShader.addFloatParam("minTheta", minTheta);
        rangeThetaPhiShader.addFloatParam("maxTheta", maxTheta);
        rangeThetaPhiShader.addFloatParam("minPhi", minPhi);
        rangeThetaPhiShader.addFloatParam("maxPhi", maxPhi);
        rangeThetaPhiShader.addFloatParam("delta", STEP);
        // Corner order (+,+), (-,+), (+,-), (-,-) zigzags, so a four-vertex triangle strip covers
        // the whole square.
        minDepthCorners = List.of(viewFromWorld.multiplyPos(new Vec3(maxR, maxR, view.depthLimits.getValue().min())),
                viewFromWorld.multiplyPos(new Vec3(-maxR, maxR, view.depthLimits.getValue().min())),
                viewFromWorld.multiplyPos(new Vec3(maxR, -maxR, view.depthLimits.getValue().min())),
                viewFromWorld.multiplyPos(new Vec3(-maxR, -maxR, view.depthLimits.getValue().min())));
        maxDepthCorners = List.of(viewFromWorld.multiplyPos(new Vec3(maxR, maxR, view.depthLimits.getValue().max())),
                viewFromWorld.multiplyPos(new Vec3(-maxR, maxR, view.depthLimits.getValue().max())),
                viewFromWorld.multiplyPos(new Vec3(maxR, -maxR, view.depthLimits.getValue().max())),
                viewFromWorld.multiplyPos(new Vec3(-maxR, -maxR, view.depthLimits.getValue().max())));
    }

    /**
     * Builds one quad at each theta limit, spanning phi from min to max and radius from minR to
     * 1.5·maxR. The outer edge overshoots, so the shader's range test sets it instead of the
     * geometry, while depth and phi are also clipped per fragment.
     */
    private void updateDepthFaces(GridConf view, Matrix4 worldFromView, float minTheta, float maxTheta, float minPhi, float maxPhi, float minR, float maxR) {
        rangeDepthPhiShader.addFloatParam("minR", minR);
        rangeDepthPhiShader.addFloatParam("maxR", maxR);
        rangeDepthPhiShader.addFloatParam("minDepth", view.depthLimits.getValue().min());
        rangeDepthPhiShader.addFloatParam("maxDepth", view.depthLimits.getValue().max());
        rangeDepthPhiShader.addFloatParam("minPhi", minPhi);
        rangeDepthPhiShader.addFloatParam("maxPhi", maxPhi);
        rangeDepthPhiShader.addFloatParam("delta", STEP);
        minDepthFaceA = List.of(
                ProjectedPoint.of(minR, minTheta, minPhi, worldFromView),
                ProjectedPoint.of(maxR * 1.5, minTheta, minPhi, worldFromView),
                ProjectedPoint.of(minR, minTheta, maxPhi, worldFromView),
                ProjectedPoint.of(maxR * 1.5, minTheta, maxPhi, worldFromView));
        minDepthFaceB = List.of(
                ProjectedPoint.of(minR, maxTheta, minPhi, worldFromView),
                ProjectedPoint.of(maxR * 1.5, maxTheta, minPhi, worldFromView),
                ProjectedPoint.of(minR, maxTheta, maxPhi, worldFromView),
                ProjectedPoint.of(maxR * 1.5, maxTheta, maxPhi, worldFromView));
    }

    /**
     * Builds a fan at each phi limit from the origin out to maxR, sampled every degree of theta. A
     * theta span of 0.2 rad gives 12 samples, so 24 vertices per ring, and the ring is empty if
     * minTheta exceeds maxTheta.
     */
    private void updateDepthRings(GridConf view, Matrix4 worldFromView, float minTheta, float maxTheta, float minPhi, float maxPhi, float minR, float maxR) {
        rangeDepthShader.addFloatParam("minR", minR);
        rangeDepthShader.addFloatParam("maxR", maxR);
        rangeDepthShader.addFloatParam("minDepth", view.depthLimits.getValue().min());
        rangeDepthShader.addFloatParam("maxDepth", view.depthLimits.getValue().max());
        rangeDepthShader.addFloatParam("delta", STEP);
        // Sample theta in 1-degree steps along both phi edges.
        double angularStep = Math.toRadians(1);
        List<ProjectedPoint> ringA = new ArrayList<>();
        List<ProjectedPoint> ringB = new ArrayList<>();
        for (double theta = minTheta; theta <= maxTheta; theta += angularStep) {
            ringA.add(ProjectedPoint.of(0, theta, minPhi, worldFromView));
            ringA.add(ProjectedPoint.of(maxR, theta, minPhi, worldFromView));
            ringB.add(ProjectedPoint.of(0, theta, maxPhi, worldFromView));
            ringB.add(ProjectedPoint.of(maxR, theta, maxPhi, worldFromView));
        }
        minDepthRingA = ringA;
        minDepthRingB = ringB;
    }

    /**
     * Builds the caps at minR and maxR as one triangle strip per 5-degree band of phi, with theta
     * stepped every 5 degrees. The depth and phi tests trim whatever overshoots.
     */
    private void updatePhiStrips(GridConf view, Matrix4 worldFromView, float minTheta, float maxTheta, float minPhi, float maxPhi, float minR, float maxR) {
        depthPhiShader.addFloatParam("minPhi", minPhi);
        depthPhiShader.addFloatParam("maxPhi", maxPhi);
        depthPhiShader.addFloatParam("minDepth", view.depthLimits.getValue().min());
        depthPhiShader.addFloatParam("maxDepth", view.depthLimits.getValue().max());
        depthPhiShader.addFloatParam("delta", STEP);
        double thetaStep = Math.toRadians(5);
        double phiStep = Math.toRadians(5);
        List<List<ProjectedPoint>> minStrips = new ArrayList<>();
        List<List<ProjectedPoint>> maxStrips = new ArrayList<>();
        // Running up to half a step past the limit and clamping puts the last sample on the limit:
        // for a phi span of 8 degrees, the bands start 0, 5 and 8 degrees past minPhi. Bands reach
        // phi + phiStep, beyond maxPhi, and the shader's phi test cuts that part off.
        for (double phiRaw = minPhi; phiRaw < maxPhi + phiStep / 2; phiRaw += phiStep) {
            double phi = Math.clamp(phiRaw, minPhi, maxPhi);
            List<ProjectedPoint> minStrip = new ArrayList<>();
            List<ProjectedPoint> maxStrip = new ArrayList<>();
            for (double thetaRaw = minTheta; thetaRaw < maxTheta + thetaStep / 2; thetaRaw += thetaStep) {
                double theta = Math.clamp(thetaRaw, minTheta, maxTheta);
                minStrip.add(ProjectedPoint.of(minR, theta, phi, worldFromView));
                minStrip.add(ProjectedPoint.of(minR, theta, phi + phiStep, worldFromView));
                maxStrip.add(ProjectedPoint.of(maxR, theta, phi, worldFromView));
                maxStrip.add(ProjectedPoint.of(maxR, theta, phi + phiStep, worldFromView));
            }
            minStrips.add(minStrip);
            maxStrips.add(maxStrip);
        }
        minPhiStrips = minStrips;
        maxPhiStrips = maxStrips;
    }

    /**
     * The vertex stage passes the untransformed position to the fragment stage, so clipping
     * happens in the coordinates the geometry was built in.
     */
    private static String vertexSource(boolean withDepth) {
        StringBuilder sb = new StringBuilder();
        sb.append("varying float xpos;\n");
        sb.append("varying float ypos;\n");
        sb.append("varying float zpos;\n");
        if (withDepth) {
            sb.append("varying float depth;\n");
        }
        sb.append("void main(void)\n{\n");
        sb.append("   xpos = gl_Vertex.x;\n");
        sb.append("   ypos = gl_Vertex.y;\n");
        sb.append("   zpos = gl_Vertex.z;\n");
        if (withDepth) {
            // depth rides in gl_Vertex.w
            sb.append("   depth = gl_Vertex.w;\n");
            // Rebuilding the vertex with w = 1 keeps the depth value from scaling the projected
            // position.
            sb.append("   vec4 vertex = vec4(gl_Vertex.x, gl_Vertex.y, gl_Vertex.z, 1);\n");
            sb.append("   gl_Position = gl_ModelViewProjectionMatrix * vertex;\n");
        } else {
            sb.append("   gl_Position = gl_ModelViewProjectionMatrix * gl_Vertex;\n");
        }
        sb.append("}\n");
        return sb.toString();
    }

    /**
     * Declares only the uniforms of the requested axes, plus delta, so the names each builder sets
     * with addFloatParam match this shader exactly.
     */
    private static String fragmentSource(Set<ClipAxis> axes, Vec3 color) {
        StringBuilder sb = new StringBuilder();
        if (axes.contains(ClipAxis.RANGE)) {
            sb.append("uniform float minR;\n");
            sb.append("uniform float maxR;\n");
        }
        if (axes.contains(ClipAxis.DEPTH)) {
            sb.append("uniform float minDepth;\n");
            sb.append("uniform float maxDepth;\n");
        }
        if (axes.contains(ClipAxis.PHI)) {
            sb.append("uniform float minPhi;\n");
            sb.append("uniform float maxPhi;\n");
        }
        if (axes.contains(ClipAxis.THETA)) {
            sb.append("uniform float minTheta;\n");
            sb.append("uniform float maxTheta;\n");
        }
        sb.append("uniform float delta;\n\n");
        sb.append("varying float xpos;\n");
        sb.append("varying float ypos;\n");
        sb.append("varying float zpos;\n");
        if (axes.contains(ClipAxis.DEPTH)) {
            sb.append("varying float depth;\n");
        }
        sb.append("void main(void)\n{\n");
        if (axes.contains(ClipAxis.DEPTH)) {
            sb.append("   if (depth < minDepth || depth > maxDepth) discard;\n");
        }
        sb.append("   vec3 xyz = vec3(xpos, ypos, zpos);\n");
        sb.append("   float rad = length(xyz);\n");
        if (axes.contains(ClipAxis.RANGE)) {
            sb.append("   if (rad < minR || rad > maxR) discard;\n");
        }
        // phi is the polar angle from +z, and theta is the azimuth in the xy plane.
        sb.append("   float phi = acos(xyz.z / rad);\n");
        if (axes.contains(ClipAxis.PHI)) {
            sb.append("   if (phi < minPhi || phi > maxPhi) discard;\n");
        }
        sb.append("   float theta = atan(xyz.y, xyz.x);\n");
        if (axes.contains(ClipAxis.THETA)) {
            // The theta limit is enforced by clamping instead of discarding, so the distance test
            // below decides it.
            sb.append("   theta = clamp(theta, minTheta, maxTheta);\n");
        }
        // Rebuilt from rad, phi and theta, this equals xyz up to rounding. It moves only when
        // theta was clamped, so the delta test then keeps just the fragments within delta of the
        // theta limit.
        sb.append("   vec3 clampedxyz = vec3(rad * sin(phi) * cos(theta), rad * sin(phi) * sin(theta), rad * cos(phi));\n");
        sb.append("   float diff = distance(clampedxyz, xyz);\n");
        // Keep only fragments that lie within delta of the clamped position.
        sb.append("   if (diff > delta) discard;\n");
        // The colour is compiled into the source, so each shader draws one fixed colour.
        sb.append("   gl_FragColor = vec4(").append(formatVec3(color)).append(", 1);\n}\n");
        return sb.toString();
    }

    /**
     * A shader gets the depth-carrying vertex stage exactly when its axis set includes DEPTH,
     * because only then does its fragment stage read the depth varying.
     */
    void initShaders(GL2 gl, List<JoglDisposable> resources) {
        rangeThetaPhiShader.init(gl, resources, vertexSource(false),
                fragmentSource(EnumSet.of(ClipAxis.RANGE, ClipAxis.THETA, ClipAxis.PHI), unitZ));
        rangeDepthPhiShader.init(gl, resources, vertexSource(true),
                fragmentSource(EnumSet.of(ClipAxis.DEPTH, ClipAxis.RANGE, ClipAxis.PHI), topCorner));
        rangeDepthShader.init(gl, resources, vertexSource(true),
                fragmentSource(EnumSet.of(ClipAxis.DEPTH, ClipAxis.RANGE), cornerXY));
        depthPhiShader.init(gl, resources, vertexSource(true),
                fragmentSource(EnumSet.of(ClipAxis.DEPTH, ClipAxis.PHI), midEdge));
    }

    void drawAll(GL2 gl) {
        drawRangeFaces(gl);
        drawDepthFaces(gl);
        drawDepthRings(gl);
        drawPhiStrips(gl);
    }

    private void drawRangeFaces(GL2 gl) {
        rangeThetaPhiShader.use(gl);
        drawVertices(gl, minDepthCorners);
        drawVertices(gl, maxDepthCorners);
        rangeThetaPhiShader.release(gl);
    }

    private void drawDepthFaces(GL2 gl) {
        rangeDepthPhiShader.use(gl);
        drawPoints(gl, minDepthFaceA);
        drawPoints(gl, minDepthFaceB);
        rangeDepthPhiShader.release(gl);
    }

    private void drawDepthRings(GL2 gl) {
        rangeDepthShader.use(gl);
        drawPoints(gl, minDepthRingA);
        drawPoints(gl, minDepthRingB);
        rangeDepthShader.release(gl);
    }

    private void drawPhiStrips(GL2 gl) {
        depthPhiShader.use(gl);
        for (List<ProjectedPoint> strip : minPhiStrips) {
            drawPoints(gl, strip);
        }
        for (List<ProjectedPoint> strip : maxPhiStrips) {
            drawPoints(gl, strip);
        }
        depthPhiShader.release(gl);
    }

    /**
     * glVertex3f leaves w at 1, which suits the range shader's vertex stage without depth.
     */
    private static void drawVertices(GL2 gl, List<Vec3> corners) {
        gl.glBegin(GL2.GL_TRIANGLE_STRIP);
        for (Vec3 v : corners) {
            gl.glVertex3f(v.x(), v.y(), v.z());
        }
        gl.glEnd();
    }

    /**
     * Sends depth as w. This must run under a shader built with vertexSource(true), which resets w
     * to 1 before projection.
     */
    private static void drawPoints(GL2 gl, List<ProjectedPoint> points) {
        gl.glBegin(GL2.GL_TRIANGLE_STRIP);
        for (ProjectedPoint point : points) {
            Vec3 v = point.position();
            gl.glVertex4f(v.x(), v.y(), v.z(), point.depth());
        }
        gl.glEnd();
    }
}
