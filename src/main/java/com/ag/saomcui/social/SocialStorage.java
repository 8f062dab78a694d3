package com.ag.saomcui.social;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

public class SocialStorage {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static MinecraftServer activeServer = null;
    public static class SocialData {
        public List<SocialManager.Guild> guilds = new ArrayList<>();
        public Map<UUID, Set<UUID>> friends = new HashMap<>();
    }

    public static void setServer(MinecraftServer server) {
        activeServer = server;
    }

    /**
     * Returns null until a server has been set.
     */
    private static Path getSaveFile() {
        if (activeServer == null) return null;
        return activeServer.m_129843_(LevelResource.f_78182_).resolve("saomcui_social.json");
    }

    public static void load(MinecraftServer server) {
        setServer(server);
        Path savePath = getSaveFile();
        // A world with no, an empty or a bad file starts with no guilds and no friends, so none of
        // the world played before in this game are kept. A bad file is moved aside to
        // saomcui_social.json.bad, so the next save does not overwrite the data it holds.
        SocialManager.loadData(null, null);
        if (savePath == null || !savePath.toFile().exists()) return;
        try (Reader reader = new FileReader(savePath.toFile())) {
            SocialData data = GSON.fromJson(reader, SocialData.class);
            // Gson returns null for an empty file, which keeps the empty state set above.
            if (data != null) {
                SocialManager.loadData(data.guilds, data.friends);
            }
        } catch (Exception e) {
            System.out.println("[SAOMCUI] Failed to load social data: " + e.getMessage());
            e.printStackTrace();
            savePath.toFile().renameTo(savePath.resolveSibling("saomcui_social.json.bad").toFile());
        }
    }

    public static void save() {
        Path savePath = getSaveFile();
        // Without a prior setServer or load call there is nowhere to write, so save does nothing
        // and reports nothing.
        if (savePath == null) return;
        SocialData data = new SocialData();
        data.guilds = SocialManager.getAllGuilds();
        data.friends = SocialManager.getAllFriends();
        // FileWriter truncates the file before Gson writes, so a failure mid-write can leave
        // partial JSON that the next load rejects.
        try (Writer writer = new FileWriter(savePath.toFile())) {
            GSON.toJson(data, writer);
        } catch (Exception e) {
            System.out.println("[SAOMCUI] Failed to save social data: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
