package no.torteno.promus.lsss.engine.volume;

import no.torteno.promus.core.render.VolumeTexture;
import no.torteno.promus.lsss.view.ViewSettings;

import org.jspecify.annotations.Nullable;

/**
 * Provides the texture used by the renderer. The texture is created once, on
 * first request, from the textures and context held by {@link VolumeTextures}.
 */
public final class TextureProvider {

    private final VolumeTextures volumes;
    private final ViewSettings source;
    private @Nullable VolumeTexture texture;

    public TextureProvider(VolumeTextures volumes, ViewSettings source) {
        this.volumes = volumes;
        this.source = source;
    }

    /**
     * Synchronized so that concurrent first calls build only one texture. Volume options are read
     * only at creation; later changes are not picked up.
     */
    public synchronized VolumeTexture getTexture() {
        if (texture == null) {
            texture = new VolumeTexture(volumes.getFloatTexture(), volumes.getByteTexture(),
                volumes.getContext(), source.volumeOptions);
        }
        return texture;
    }

}
