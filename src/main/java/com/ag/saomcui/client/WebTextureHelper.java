/*
 * Maps emblem URLs to texture locations, building one downloadable texture per distinct URL and
 * returning the stored location on later calls. The map is static, so it lasts for the whole
 * client session.
 */
package com.ag.saomcui.client;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.HttpTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;

public class WebTextureHelper {
    private static final Map<String, ResourceLocation> urlToLocation = new HashMap<>();

    public static ResourceLocation getOrCreateWebTexture(String url) {
        // Null or empty input returns null, and the caller then skips the emblem.
        if (url == null || url.isEmpty()) return null;
        
        if (urlToLocation.containsKey(url)) {
            return urlToLocation.get(url);
        }

        // The id is the hex form of the URL's hash code and names both the texture location and
        // the cache file.
        String id = "web_" + Integer.toHexString(url.hashCode());
        ResourceLocation loc = new ResourceLocation("saomcui", "textures/web/" + id);
        
        TextureManager manager = Minecraft.m_91087_().m_91097_();
        File cacheFile = new File(Minecraft.m_91087_().f_91069_, "sao_cache/textures/" + id + ".png");
        
        // MC internal way to download and show web textures
        HttpTexture texture = new HttpTexture(cacheFile, url, 
                new ResourceLocation("saomcui", "textures/gui/under_icons/guild.png"), // Fallback
                false, null);
        
        // Registering hands the texture to the manager; the guild icon given to HttpTexture above
        // is its fallback image.
        manager.m_118495_(loc, texture);
        // Storing the location means later frames reuse it instead of creating and registering a
        // new texture each time.
        urlToLocation.put(url, loc);
        return loc;
    }
}
