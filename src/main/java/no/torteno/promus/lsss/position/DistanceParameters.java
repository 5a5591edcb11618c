/*
 * Computes a school's position parameters from one ping. Each masked sample is placed in world
 * space with the ping's world transform, and the pass collects the lowest and highest z points,
 * the smallest and largest absolute y points, a mean position and a gravity center weighted by
 * volume and Sv. The results are mapped back through the inverse transform into the beam frame and
 * stored in the school parameters. The getters feed these to PositionRenderer's nodes. A bottom
 * point is then picked from the depth datagrams as the one horizontally nearest the deepest point.
 */
package no.torteno.promus.lsss.position;

import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.korona.util.schoolparameters.FloatSchoolParameter;
import no.torteno.korona.util.schoolparameters.VecSchoolParameter;
import no.torteno.promus.display.PingBeamMask;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.ping.ChannelDepthDatagram;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.school.aspects.ParameterTable;
import no.torteno.promus.lsss.school.aspects.PingProcessor;
import no.torteno.promus.lsss.school.aspects.VolumeCalculator;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.math.GeometryUtils;
import no.torteno.tools.math.linalg.Matrix4;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.parameter.Name;

import org.jspecify.annotations.Nullable;

public final class DistanceParameters extends PingProcessor
{
	/**
	 * Marks a bottom that was not found; ShipDistanceNode compares against it with equals and
	 * DistanceToBottomParameter tests its negated z.
	 */
	public static final Vec3 UNSET_POINT = new Vec3( 0F, 0F, -Float.MAX_VALUE );
	
	private final VecSchoolParameter distanceToSurface
						= new DistanceToSurfaceParameter( this,
														  new Name( "DistanceToSurface", "Distance to surface" ),
														  "m", "%.1f" );
	private final VecSchoolParameter startPointDistToSurface
						= new StartPointDistToSurfaceParameter( this,
																new Name( "StartPointDistToSurface", "Start point dist to surface" ),
																"m", "%.1f" );
	private final VecSchoolParameter deepestPoint = new DeepestPointParameter( this,
																		  new Name( "DeepestPoint", "Deepest point" ),
																		  "m", "%.1f" );
	private final VecSchoolParameter bottom = new BottomParameter( this,
																		new Name( "Bottom" ),
																		"m", "%,1f" );
	private final FloatSchoolParameter distanceToBottom = new DistanceToBottomParameter( this,
																	   new Name( "DistanceToBottom", "Distance to bottom" ),
																	   "m", "%.1f" );
	private final VecSchoolParameter distanceToShip = new DistanceToShipParameter( this,
																				   new Name( "DistanceToShip", "Distance to ship" ),
																				   "m", "%.1f" );
	private final FloatSchoolParameter longestDistanceToShip
						= new FloatSchoolParameter( new Name( "LongestDistanceToShip", "Longest distance to ship" ),
													"m", "%.1f" );
	private final FloatSchoolParameter averageDistanceToShip
						= new FloatSchoolParameter( new Name( "AverageDistanceToShip", "Average distance to ship" ),
													"m", "%.1f" );
	private final VecSchoolParameter startPointVecToShip
						= new StartPointVecToShipParameter( this,
															new Name( "StartPointVecToShip", "Start point vec to ship" ),
															"m", "%.1f" );
	private final VecSchoolParameter gravityCenter = new VecSchoolParameter( new Name( "GravityCenter", "Gravity center" ),
																			 "m", "%.1f" );
	private final VecSchoolParameter gravityCenterAbsolute
						= new GravityCenterAbsoluteParameter( this,
															  new Name( "GravityCenterAbsolute", "Gravity center absolute" ),
															  "m", "%.1f" );

	private final List<BaseSchoolParameter> parameters;

	/**
	 * Built on the first createInfoView call and reused afterwards, so each processor owns one
	 * renderer.
	 */
	private @Nullable PositionRenderer renderer;
	
	{
		// This initializer runs after the field initializers above it in textual order, so every
		// element already exists; List.of would throw on a null element.
		parameters = List.of( distanceToSurface, startPointDistToSurface,
							  deepestPoint,
							  bottom, distanceToBottom,
							  distanceToShip, averageDistanceToShip, longestDistanceToShip,
							  startPointVecToShip,
							  gravityCenter, gravityCenterAbsolute );
	}

	public DistanceParameters( final PositionSettings settings )
	{
		super( settings );
	}
	
	@Override
	public void process( School school, PingBeamMask masks, Ping ping,
						 AsyncHandle handle, boolean batchMode )
	{
		// Outside batch mode nothing is recomputed and every parameter keeps its value from the
		// last batch run.
		final boolean modified = batchMode;
		if ( !modified ) {
			return;
		}
		
		// Sentinels come first: on an early return for a missing beam grid or a cancellation,
		// these reset values remain, while parameters set only after the loop keep their old
		// values.
		distanceToSurface.setValue( new Vec3( 0F, 0F, -Float.MAX_VALUE ) );
		deepestPoint.setValue( new Vec3( 0F, 0F, Float.MAX_VALUE ) );
		bottom.setValue( new Vec3( 0F, 0F, -Float.MAX_VALUE ) );
		distanceToShip.setValue( new Vec3( 0F, Float.MAX_VALUE, 0F ) );
		longestDistanceToShip.setValue( 0F );
		averageDistanceToShip.setValue( 0F );
		
		Vec3 gravityPoint = Vec3.ZERO;
		var sumWeights = 0D;
		
		Vec3 minXPoint = Vec3.ZERO;
		// Starting at -Float.MAX_VALUE lets the first sample replace it; minZ, minLenXY and
		// maxLenXY do the same for the other extremes.
		Vec3 maxZPoint = new Vec3( 0F, 0F, -Float.MAX_VALUE );
		Vec3 minYPoint = Vec3.ZERO;
		Vec3 maxYPoint = Vec3.ZERO;
		Vec3 sumPositions = Vec3.ZERO;
		var numberPositionSamples = 0;
		
		float minLenXY = Float.MAX_VALUE;
		float maxLenXY = -Float.MAX_VALUE;
		float minZ = Float.MAX_VALUE;
		
		final BeamGridPingItem beams = ping.getPingConfiguration().getConfigurationItem( BeamGridPingItem.class );
		if ( beams == null ) {
			return;
		}
		
		var volumeCalculator = new VolumeCalculator( beams );
		
		// The extreme and mean tests below run on world points, so z and y comparisons refer to
		// world axes, not beam axes.
		Matrix4 transform = getTransform().computeWorldTransform( ping ).toMatrix4();
		for ( int slot = 0; slot < beams.getRowCount(); ++slot ) {
			for ( int slice = 0; slice < beams.getBeamsPerRow(); ++slice ) {
				if ( handle.isCancelled() ) {
					return;
				}
				if ( !masks.hasMaskAt(slice, slot) ) {
					continue;
				}
				
				BeamMask mask = masks.peekBeamMaskAt(slice, slot);
				int channel = beams.indexOf(slice, slot);
				PowerData power = ping.getPowerData( channel );
				if ( power == null ) {
					continue;
				}
				
				double beamAngle = beams.beamXRadians( channel );
				
				float[] data = power.getSv();
				int off = power.getOffset();
				
				// The compact mask holds index pairs, start inclusive and end exclusive, and the
				// loop consumes two entries per pass; [3, 6, 10, 12] covers samples 3, 4, 5, 10
				// and 11.
				int[] kk = mask.getCompactBeamMask().getIndexes();
				for ( int i = 0; i < kk.length; ) {
					var start = kk[i++];
					var end = kk[i++];
					for ( int s = start; s < end; ++s ) {
						// s is an absolute sample index; subtracting the power data's offset makes
						// it an index into that data, as data[s-off] below also uses.
						var range = power.getSampleRange( s - off );
						Vec3 localPt = beams.vectorAt( range, channel );
						Vec3 pt = transform.multiplyPos( localPt );
						
						// minXPoint ends as the lowest-z sample, later stored as deepestPoint;
						// maxZPoint ends as the highest-z sample, where the surface line starts.
						if ( pt.z() < minZ ) {
							minZ = pt.z();
							minXPoint = pt;
						}
						if ( pt.z() > maxZPoint.z() ) {
							maxZPoint = pt;
						}
						
						final float lenXY = Math.abs( pt.y() );
						if ( lenXY < minLenXY ) {
							minLenXY = lenXY;
							minYPoint = pt;
						}
						if ( lenXY > maxLenXY ) {
							maxLenXY = lenXY;
							maxYPoint = pt;
						}
						
						sumPositions = sumPositions.plus( pt );
						numberPositionSamples++;
						
						// Each sample weighs its volume times its Sv value, so larger or stronger
						// samples pull the gravity center harder.
						double volume = volumeCalculator.sampleVolume( power, s-off, (float)beamAngle );
						double weight = volume * data[s-off];
						
						// The gravity center is accumulated in untransformed beam coordinates
						gravityPoint = gravityPoint.plus( localPt.times( (float)weight ) );
						sumWeights += weight;
					}
				}
			}
		}
		
		Vec3 pixelMeanPosition = sumPositions.div( numberPositionSamples );
		
		// Positions go back with multiplyPos and offsets with multiplyVec; the surface offset runs
		// from the highest point to world z = 0, so a highest z of -12 gives the world offset (0,
		// 0, 12).
		startPointDistToSurface.setValue( transform.inverse().multiplyPos( maxZPoint ) );
		distanceToSurface.setValue( transform.inverse().multiplyVec( new Vec3( 0F,
																			   0F,
																			   -maxZPoint.z() ) ) );
		// The ship offset runs from the sample with the smallest absolute y to world y = 0.
		startPointVecToShip.setValue( transform.inverse().multiplyPos( minYPoint ) );
		distanceToShip.setValue( transform.inverse().multiplyVec( new Vec3( 0F,
														 -minYPoint.y(),
														 0F ) ) );
		// For the longest and the average ship distance, only the x component of the mapped offset
		// is kept as the scalar.
		longestDistanceToShip.setValue( transform.inverse()
											.multiplyVec( new Vec3( 0F,
																	-maxYPoint.y(),
																	0F ) )
											.x() );
		averageDistanceToShip.setValue( transform.inverse()
											.multiplyVec( new Vec3( 0F,
																	-pixelMeanPosition.y(),
																	0F ) )
											.x() );
		
		deepestPoint.setValue( transform.inverse().multiplyPos( minXPoint ) );
		
		// The weighted sum divided by the total weight gives the weighted mean in the beam frame;
		// getMatrix() then maps it to the absolute position that GravityCenterNode draws.
		gravityCenter.setValue( gravityPoint.div( (float) sumWeights ) );
		gravityCenterAbsolute.setValue( getMatrix().multiplyPos( gravityCenter.getValue() ) );
		
		// Bottom
		List<ChannelDepthDatagram> chPing = ping.getPingItems( ChannelDepthDatagram.class ).toList();
		// Without depth datagrams the bottom stays at UNSET_POINT, which both the export and the
		// drawing treat as missing.
		if ( chPing.isEmpty() ) {
			bottom.setValue( UNSET_POINT );
		} else {
			double minDistToSurface = Double.MAX_VALUE;
			
			for ( var each : chPing ) {
				var ch = each.getChannel();
				var ptSurfaceSphere = GeometryUtils.sphericalToCartesian( each.getDepth(),
																		  beams.beamYRadians( ch ),
																		  beams.beamXRadians( ch ) );
				
				// Only squared x and y differences are compared, since the ordering is all that
				// matters; with the strict test the first of equally near datagrams wins.
				var dist = Math.pow( ptSurfaceSphere.x() - deepestPoint.getValue().x(), 2D )
							+ Math.pow( ptSurfaceSphere.y() - deepestPoint.getValue().y(), 2D );
				if ( dist < minDistToSurface ) {
					minDistToSurface = dist;
					bottom.setValue( ptSurfaceSphere );
				}
			}
		}
		
		// With no bottom this is z minus -Float.MAX_VALUE in float arithmetic, which rounds back
		// to Float.MAX_VALUE for ordinary depths: -50 + 3.4e38 stays 3.4e38, the value
		// DistanceToBottomParameter checks.
		distanceToBottom.setValue( deepestPoint.getValue().z() - bottom.getValue().z() );
	}

	@Override
	public List<? extends BaseSchoolParameter> getSchoolParameters()
	{
		return parameters;
	}

	@Override
	public ParameterTable createInfoView()
	{
		if ( renderer == null ) {
			renderer = new PositionRenderer( this );
		}
		return renderer;
	}

	public Vec3 getStartPointDistToSurface()
	{
		return startPointDistToSurface.getValue();
	}
	
	public Vec3 getDistanceToSurface()
	{
		return distanceToSurface.getValue();
	}
	
	public Vec3 getDeepestPoint()
	{
		return deepestPoint.getValue();
	}
	
	public Vec3 getBottom()
	{
		return bottom.getValue();
	}
	
	public Vec3 getStartPointVecToShip()
	{
		return startPointVecToShip.getValue();
	}
	
	public Vec3 getDistanceToShipVec()
	{
		return distanceToShip.getValue();
	}
	
	public float getLongestDistanceToShip()
	{
		return longestDistanceToShip.getValue();
	}
	
	public float getAverageDistanceToShip()
	{
		return averageDistanceToShip.getValue();
	}
	
	public FloatSchoolParameter getDistanceToBottomParameter()
	{
		return distanceToBottom;
	}
	
	public Vec3 getGravityCenter()
	{
		return gravityCenter.getValue();
	}
	
	public Vec3 getGravityCenterAbsolute()
	{
		return gravityCenterAbsolute.getValue();
	}
}
