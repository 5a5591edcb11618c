package no.torteno.promus.lsss.grid;

import java.io.DataInputStream;
import java.util.List;

import no.torteno.promus.display.TransducerPose;
import no.torteno.promus.lsss.criteria.SchoolMask;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.concurrent.Exec;
import no.torteno.tools.math.GeometryUtils;
import no.torteno.tools.math.linalg.LinalgUtils;
import no.torteno.tools.math.linalg.Vec2;
import no.torteno.tools.math.linalg.Vec3;
import no.privenix.lsss.api.util.GeoPoint;

/**
 * Geographical grid of cells for integration of given source masks (e.g. school masks), with one depth step width along the vertical.
 */
final public class SphereSampler extends GeoGrid {

  public SphereSampler( DataInputStream in,
                        final TransducerPose transform) {
    super( in, transform );
  }

  public SphereSampler( GeoPoint origin,
            int rows, int columns,
            double cellWidth, double cellHeight, double cellDepth,
            float sampleScale,
            final TransducerPose transform) {
    super( origin, rows, columns, cellWidth, cellHeight, cellDepth, sampleScale, transform );
  }

  /**
   * Process the pings in the mask.
   */
  public void process( final SchoolMask mask, final AsyncHandle handle ) {
    // Duration first. invoke then blocks until every ping is integrated.
    this.duration = computeDuration( mask );

    Vec3 sample = new Vec3(( float ) cellWidth, ( float ) cellHeight, ( float ) cellDepth);
    // SampleTask returns this grid's own map, so the map filled by the tasks stays in place.
    this.cells = Exec.FORK_JOIN_POOL.invoke( new SampleTask( handle, mask, sample, this) );
  }

  /**
   * Not synchronized.
   * @param index The position to create a new cell
   * @return Newly created cell if it didn't exist before, or the old one if it was already present.
   */
  public Cell getOrCreateCell(CellKey index) {
    // Forked tasks reach this through SampleTask.add, which holds the lock. Cells created here
    // have area 0.
    Cell cell = this.cells.get( index );
    if (cell == null) {
      cell = new Cell( 0.0f, index.row(), index.col(), cellDepth, sampleScale );
      this.cells.put( index, cell );
    }
    return cell;
  }

  /**
   * Not synchronized.
   * @param cell The cell to look up the bin
   * @param index Which bin to create, if it didn't exist
   * @return Newly created empty bin if it didn't exist before, or the old one if it was already present.
   */
  public static Accumulator getOrCreateBin(Cell cell, Integer index) {
    // Bins are keyed by depth bin index. A new bin starts as an EmptyAccumulator.
    Accumulator bin = cell.getBins().get(index);
    if (null == bin) {
      bin = new EmptyAccumulator();
      cell.getBins().put(index, bin);
    }
    return bin;
  }

  /**
   * Four corner vectors on a sphere around a center direction.
   *
   * @param centerTheta   Center point's azimuth
   * @param centerPhi     Center point's polar angle
   * @param sphereRadius  Define sphere size
   * @param rangeCx       Half the area to sample
   * @param rangePx       Half the area to sample
   * @return Four vectors with the four corners.
   */
  static Vec3[] cornerVectors( double centerTheta, double centerPhi, double sphereRadius, double rangeCx, double rangePx ) {
    // Create four points along the sphere, far out from center
    return new Vec3[]{
        GeometryUtils.sphericalToCartesian( sphereRadius, centerTheta + rangeCx, centerPhi + rangePx ),
        GeometryUtils.sphericalToCartesian( sphereRadius, centerTheta + rangeCx, centerPhi - rangePx ),
        GeometryUtils.sphericalToCartesian( sphereRadius, centerTheta - rangeCx, centerPhi + rangePx ),
        GeometryUtils.sphericalToCartesian( sphereRadius, centerTheta - rangeCx, centerPhi - rangePx ),
    };
  }

  /**
   * Determines if an axis-aligned bounding box (centered at 'center' with dimensions 'length')
   * touches the quad with the given 'normal'.
   * <p>
   * The quad is tested as the two triangles (0, 1, 2) and (2, 3, 1).
   *
   * @param center      The center coordinate in space representing the box being tested
   * @param length      The full size of the box in each axis
   * @param normal      The normal of the plane represented by the quad
   * @param quadFan     The four corners of the quad
   * @return true if a corner of the box, moved onto the plane, falls inside the quad
   */
  static boolean boxHitsTriangles( Vec3 center, Vec3 length, Vec3 normal, Vec3[] quadFan ) {
    // Corner 0 is the origin for the distance and for the in-plane coordinates.
    Vec3 referencePoint = quadFan[0];

    // 1. Distance from the box center to the plane
    final float planeBoxD = LinalgUtils.distanceToPlane( center, referencePoint, normal );
    // Box 2x2x2 with normal (0,0,1): radius is 1, so centers more than 1 from the plane miss.
    float absD = Math.abs( planeBoxD );

    // 2. Does the box reach the plane?
    // Maximum box extent along the normal
    float radius = 0.5f*( //
        length.x()*Math.abs( normal.x() ) + // dot(axisA, normal) <-- axis X
            length.y()*Math.abs( normal.y() ) + // dot(axisB, normal) <-- axis Y
            length.z()*Math.abs( normal.z() ) // dot(axisC, normal) <-- axis Z
    );

    // 3. Abort if no contact
    if ( absD > radius ) {
      // No contact, abort!
      return false;
    }

    // The assert is checked only with -ea. With fewer than four corners, the quad test throws an
    // index error anyway.
    assert(quadFan.length == 4);
    // Compute local unit basis vectors X and Y  which lie on the plane.
    List<Vec3> axes = LinalgUtils.createOrthonormalBasis( normal );
    Vec3 axisX = axes.get(0);
    Vec3 axisY = axes.get(1);

    // Build plane-space coordinates for the quad points
    Vec2[] quadPoints = new Vec2[quadFan.length];
    for ( int n = 0 ; n < quadPoints.length ; ++n ) {
      Vec3 vp = quadFan[n].minus( referencePoint );
      // In-plane coordinates relative to corner 0, so corner 0 maps to (0, 0).
      quadPoints[n] = new Vec2( vp.dot(axisX), vp.dot(axisY) );
    }

    Vec3 v3;
    Vec2 v2;
    // All eight box corners are tried, one sign of each half-extent per axis.
    for ( int x = -1 ; x <= 1 ; x += 2 ) {
      // Project "right" edges onto X-axis
      float xx = x*length.x()*0.5f;
      // Mirror along X
      for ( int y = -1 ; y <= 1 ; y += 2 ) {
        // Project "right" edges onto Y-axis
        float yy = y*length.y()*0.5f;
        // Mirror along Y
        for ( int z = -1 ; z <= 1 ; z += 2 ) {
          float zz = z*length.z()*0.5f;
          // Mirror along Z

          // Box corner, moved along the normal by the plane distance, relative to the reference point
          v3 = new Vec3( center.x() - xx - normal.x()*absD,
                         center.y() - yy - normal.y()*absD,
                         center.z() - zz - normal.z()*absD
          ).minus( referencePoint );

          // Make it a point on the plane
          v2 = new Vec2( v3.dot(axisX), v3.dot(axisY) );
          // Test it
          if (LinalgUtils.pointInTriangle(v2, quadPoints[0], quadPoints[1], quadPoints[2]) ||
              LinalgUtils.pointInTriangle(v2, quadPoints[2], quadPoints[3], quadPoints[1])) {
            // Stops at the first corner that lands inside the quad.
            return true;
          }
        }
      }
    }
    return false;
  }

}
