// Stand-in for net.minecraft.client.renderer.texture.HttpTexture of Minecraft
package net.minecraft.client.renderer.texture;

import java.io.File;

import net.minecraft.resources.ResourceLocation;

/** Downloads nothing: keeps where the image would come from and go. */
public class HttpTexture extends AbstractTexture {
    public final File file;
    public final String urlString;
    public final ResourceLocation fallback;

    public HttpTexture(File file, String urlString, ResourceLocation fallback, boolean processLegacySkin, Runnable onDownloaded) {
        this.file = file;
        this.urlString = urlString;
        this.fallback = fallback;
    }
}
