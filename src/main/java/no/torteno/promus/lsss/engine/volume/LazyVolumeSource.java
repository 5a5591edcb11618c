/*
 * Builds one VolumeView on first request from the texture manager's float texture, byte texture
 * and GL context plus the configuration settings.
 */
package no.torteno.promus.lsss.engine.volume;

import no.torteno.promus.display.VolumeView;
import no.torteno.promus.lsss.phantomconf.MiscConf;

import org.jspecify.annotations.Nullable;

/**
 * Provides volume view of backing textures.
 */
public final class LazyVolumeSource
{
    private final VolumeTextureManager    textures;
    private final MiscConf                context;
    private @Nullable VolumeView volume;

    public LazyVolumeSource( final VolumeTextureManager textures, final MiscConf context )
    {
        this.textures = textures;
        this.context = context;
    }

    /**
     * Synchronized so that two threads asking at once cannot both build a view. After the first
     * call the same view is returned and never rebuilt.
     */
    public synchronized VolumeView getVolume()
    {
        if( volume == null )
        {
            volume = new VolumeView(
                textures.getFloatTexture(),
                textures.getByteTexture(),
                textures.getGlContext(),
                context.settings
            );
        }
        return volume;
    }
}
