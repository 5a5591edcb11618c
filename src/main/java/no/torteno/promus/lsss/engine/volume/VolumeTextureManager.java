/*
 * Keeps a float level texture and a byte mask texture in step with the current ping and the school
 * interpretation. A change to the ping source, the ping exclusions, the school set, the selection
 * or the mask triggers one shared listener, and so does the end of the selected school's growth.
 * That listener runs refresh on the observing executor. Refresh either fills both textures from
 * the ping's beam grid or resets the float texture, and then notifies changeManager. The GL
 * context is created once in the constructor and released by dispose.
 */
package no.torteno.promus.lsss.engine.volume;

import com.jogamp.opengl.GLContext;

import java.util.logging.Level;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.util.DataUtils;
import no.torteno.korona.viewer.TransferFunction;
import no.torteno.korona.viewer.variables.ContinuousVariableSettings;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.util.PingExclusion;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.display.PingBeamMask;
import no.torteno.promus.display.ChannelGrid;
import no.torteno.promus.lsss.engine.state.PingSource;
import no.torteno.promus.lsss.growth.GrowthContext;
import no.torteno.promus.lsss.growth.SchoolChange;
import no.torteno.tools.Utils;
import no.torteno.tools.jogl.JoglUtils;
import no.torteno.tools.jogl.texture.Texture3DByte;
import no.torteno.tools.jogl.texture.Texture3DFloat;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.listening.Listeners;
import no.torteno.tools.logging.Log;
import no.torteno.tools.range.FloatRange;

import org.jspecify.annotations.Nullable;

/**
 * Maintains OpenGL 3D textures for beam data.
 */
public final class VolumeTextureManager
{
    private final ChangeManager        changeManager = new ChangeManager();
    private final GrowthContext           interpretation;
    private final PingExclusion        pingExclusion;
    private final TransferFunction     transferFunction;
    private final Listener             listener;
    private final Texture3DFloat       floatTexture  = new Texture3DFloat();
    private final Texture3DByte        byteTexture   = new Texture3DByte();
    /**
     * This is null in test runs or when context creation failed; getGlContext passes that null on
     * and dispose skips it.
     */
    private final @Nullable GLContext  glContext;

    public VolumeTextureManager(
        final LSSS app,
        final PingSource pings,
        final GrowthContext growthContext,
        final PingExclusion exclude,
        final TransferFunction transferFunction )
    {
        this.glContext = createGlContext();
        this.interpretation = growthContext;
        this.pingExclusion = exclude;
        this.transferFunction = transferFunction;
        // Refresh reads the ping that is current when it runs, not the ping that was current when
        // the change was signalled.
        this.listener = Listeners.coalescingInExecutor(
            app.getInterpretationSettings().getObservingExecutor(),
            () -> refresh( pings.getCurrentPing() ) );

        // Refresh once the selected school has fully progressed.
        growthContext.getSchoolChanges().addListener( ( SchoolChange sc ) -> {
            // Only a change to the selected school whose updateStatus equals 100 triggers a
            // refresh here. Lower progress values and changes to other schools are ignored.
            if( sc.school().equals( growthContext.getSelectedSchool() ) &&
                sc.updateStatus() == 100 )
            {
                listener.listen();
            }
        } );

        // Registers the same listener with five change sources, so a change in any one of them
        // schedules a refresh.
        listener.addTo(
            pings.getChangeManager(),
            exclude.getChangeManager(),
            growthContext.getSchoolsChangeManager(),
            growthContext.getSelectionChangeManager(),
            growthContext.getMaskObservable()
        );
    }

    /**
     * Disposes of any GPU resources held.
     */
    public void dispose()
    {
        if( glContext != null )
        {
            glContext.destroy();
        }
    }

    /**
     * Creates a shareable GL context of the required type.
     *
     * @return A new GL context, or null in test runs or on failure.
     */
    private static @Nullable GLContext createGlContext()
    {
        if( Utils.isTestRun() )
        {
            return null;
        }

        try
        {
            return JoglUtils.createSharableContext( "GL2" );
        }

        catch( java.lang.Error ex )
        {
            Log.global.log( Level.WARNING, "Error creating GL context", ex );
            return null;
        }
    }

    /**
     * @return The GL context.
     */
    public @Nullable GLContext getGlContext()
    {
        return glContext;
    }

    /**
     * Requests a refresh.
     */
    public void requestRefresh()
    {
        listener.listen();
    }

    /**
     * Refreshes beam data textures.
     *
     * @param ping  Ping to get data from.
     */
    private void refresh( final @Nullable Ping ping )
    {
        // The SV colour settings supply the max range, which is passed as the data range for
        // building the float levels.
        final ContinuousVariableSettings csv = transferFunction
            .getColorConverterContainer()
            .getSV()
            .getSettings();

        // A null ping or an excluded ping index leads to cleared textures.
        if( ping != null && !pingExclusion.isExcluded( ping.getPingIndex() ) )
        {
            final BeamGridPingItem beamConfig = ping.getPingConfiguration().getConfigurationItem( BeamGridPingItem.class );
            // A ping whose configuration has no BeamGridPingItem has no beam layout, so the
            // textures are cleared instead.
            if( beamConfig == null )
            {
                clearTextures();
            }
            else
            {
                final PingBeamMask mask = interpretation.getBeamMasks( ping );
                fillTextures( beamConfig, ping, csv.getMaxRange(), mask );
            }
        }
        else
        {
            clearTextures();
        }

        // Listeners are notified after every refresh, including refreshes that only cleared the
        // textures.
        changeManager.notifyListeners();
    }

    /**
     * Generates texture data from a ping.
     *
     * @param c     Beam configuration.
     * @param ping  Ping data.
     * @param d     Data range.
     * @param m     Beam mask.
     */
    private void fillTextures(
        final BeamGridPingItem  c,
        final Ping        ping,
        final FloatRange  d,
        final PingBeamMask m )
    {
        // The depth extent is the sample span from the min offset to the max index. For example,
        // min offset 10 and max index 250 give 240 ranges, and 10 is then passed to both builders
        // and to setData as the start offset.
        final int numRanges = DataUtils.getMaxIndex( ping ) - DataUtils.getMinOffset( ping );

        if( numRanges > 0 )
        {
            final int minR = DataUtils.getMinOffset( ping );

            final float[] floatData = ChannelGrid.buildLevels(
                c, ping, numRanges, d, minR );
            // Both textures are set with the same size, beams per row by row count by numRanges,
            // and the same offset.
            floatTexture.setData( floatData, c.getBeamsPerRow(), c.getRowCount(), numRanges, minR );

            final byte[] byteData = ChannelGrid.buildMask(
                c, ping, numRanges, m, minR );
            byteTexture.setData( byteData, c.getBeamsPerRow(), c.getRowCount(), numRanges, minR );
        }
        else
        {
            clearTextures();
        }
    }

    private void clearTextures()
    {
        // Replaces the float data with a single voxel of size 1 by 1 by 1 at offset 0, so the
        // texture still holds data but carries no ping content.
        floatTexture.setData( new float[ 1 ], 1, 1, 1, 0 );
    }

    public Texture3DFloat getFloatTexture()
    {
        return floatTexture;
    }

    public Texture3DByte getByteTexture()
    {
        return byteTexture;
    }

    public ChangeManager getChangeManager()
    {
        return changeManager;
    }
}
