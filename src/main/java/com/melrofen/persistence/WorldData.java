/*
 * Keeps the mod's per-world state (home candidates, homes, per-player chat message queues, two
 * sets of player ids and a home id counter) and saves it as a single JSON string inside an NBT
 * compound. get resolves the shared instance under KEY, building it through fromNbt or the
 * no-argument constructor. fromNbt and m_7176_ both go through the private SaveModel shape that
 * Gson maps. Chat queues are ArrayDeques in memory but lists in JSON, so each direction copies
 * them.
 */
package com.melrofen.persistence;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melrofen.MelroFen;
import com.melrofen.home.HomeCandidate;
import com.melrofen.home.HomeData;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class WorldData extends SavedData {
    private static final Gson GSON = new GsonBuilder().create();
    private static final String KEY = "melrofen_world_data";

    /**
     * Starts at 1, and loading clamps it to at least 1, so a stored 0 or -5 becomes 1.
     */
    public long nextHomeId = 1L;
    public final Map<UUID, HomeCandidate> candidates = new HashMap<>();
    public final Map<UUID, HomeData> homes = new HashMap<>();
    public final Map<UUID, ArrayDeque<String>> chatMemories = new HashMap<>();
    public final Set<UUID> debugEnabled = new HashSet<>();
    public final Set<UUID> replacedPlayers = new HashSet<>();

    public static WorldData get(ServerLevel anyWorld) {
        // Always stored in the overworld so every dimension shares one instance.
        ServerLevel storageWorld = anyWorld.m_7654_().m_129783_();
        return storageWorld.m_8895_().m_164861_(WorldData::fromNbt, WorldData::new, KEY);
    }

    /**
     * Any gap falls back to defaults: no json entry or a null parse result gives an empty
     * instance, and a null field leaves that collection empty.
     */
    private static WorldData fromNbt(CompoundTag nbt) {
        WorldData data = new WorldData();
        if (!nbt.m_128441_("json")) {
            return data;
        }
        try {
            SaveModel model = GSON.fromJson(nbt.m_128461_("json"), SaveModel.class);
            if (model == null) {
                return data;
            }
            data.nextHomeId = Math.max(1L, model.nextHomeId);
            if (model.candidates != null) {
                data.candidates.putAll(model.candidates);
            }
            if (model.homes != null) {
                data.homes.putAll(model.homes);
            }
            if (model.chatMemories != null) {
                // Each stored list is copied into a new ArrayDeque because the JSON field is typed
                // as List.
                model.chatMemories.forEach((uuid, messages) -> data.chatMemories.put(uuid, new ArrayDeque<>(messages)));
            }
            if (model.debugEnabled != null) {
                data.debugEnabled.addAll(model.debugEnabled);
            }
            if (model.replacedPlayers != null) {
                data.replacedPlayers.addAll(model.replacedPlayers);
            }
        } catch (RuntimeException exception) {
            MelroFen.LOGGER.error("Could not read saved mod data", exception);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag nbt) {
        SaveModel model = new SaveModel();
        model.nextHomeId = nextHomeId;
        model.candidates = candidates;
        model.homes = homes;
        // Only chat memories are copied, into lists; the other collections are handed over by
        // reference, so Gson serializes the live maps and sets.
        chatMemories.forEach((uuid, messages) -> model.chatMemories.put(uuid, new ArrayList<>(messages)));
        model.debugEnabled = debugEnabled;
        model.replacedPlayers = replacedPlayers;
        nbt.m_128359_("json", GSON.toJson(model));
        return nbt;
    }

    /**
     * Field names here become the JSON keys, so renaming one makes existing saves load that field
     * as missing.
     */
    private static final class SaveModel {
        long nextHomeId = 1L;
        Map<UUID, HomeCandidate> candidates = new HashMap<>();
        Map<UUID, HomeData> homes = new HashMap<>();
        Map<UUID, List<String>> chatMemories = new HashMap<>();
        Set<UUID> debugEnabled = new HashSet<>();
        Set<UUID> replacedPlayers = new HashSet<>();
    }
}
