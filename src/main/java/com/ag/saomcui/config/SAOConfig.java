package com.ag.saomcui.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Holds the one crafting setting and keeps it in saomcui.json in the Forge config folder.
 */
public class SAOConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Shared by the server and its clients; a client takes the server's value from
     * ConfigSyncPacket.
     */
    public static boolean enableCrafting = true;

    /**
     * The field's initial value stays when the JSON lacks the key, so an old or partial file keeps
     * crafting enabled.
     */
    private static class ConfigData {
        boolean enableCrafting = true;
    }

    private static Path getConfigFile() {
        return FMLPaths.CONFIGDIR.get().resolve("saomcui.json");
    }

    public static void load() {
        Path configPath = getConfigFile();
        // A missing or unreadable file keeps the default, so crafting stays enabled.
        if (!configPath.toFile().exists()) return;
        try (Reader reader = new FileReader(configPath.toFile())) {
            ConfigData data = GSON.fromJson(reader, ConfigData.class);
            // An empty file makes Gson return null, and the setting then keeps its current value.
            if (data != null) {
                enableCrafting = data.enableCrafting;
            }
        } catch (Exception e) {
            // A failure is only printed; the game goes on with the value it already had.
            System.out.println("[SAOMCUI] Failed to load config: " + e.getMessage());
        }
    }

    /**
     * Writes the current static value, replacing the whole file.
     */
    public static void save() {
        Path configPath = getConfigFile();
        ConfigData data = new ConfigData();
        data.enableCrafting = enableCrafting;
        try {
            // The config folder may not exist yet on a first start.
            Files.createDirectories(configPath.getParent());
            try (Writer writer = new FileWriter(configPath.toFile())) {
                GSON.toJson(data, writer);
            }
        } catch (Exception e) {
            System.out.println("[SAOMCUI] Failed to save config: " + e.getMessage());
        }
    }
}
