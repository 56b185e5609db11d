// Stand-in for Minecraft's ServerLevel (net.minecraft.server.level): a level the server owns, with its players and saved data.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    /** Host glue: the server's level of the dimension; its saved data lives in the server's world folder. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataDir(server.worldDir(), dimension));
    }

    /** The overworld keeps its data in <world>/data, another dimension in <world>/dimensions/<namespace>/<path>/data. */
    private static Path dataDir(Path worldDir, ResourceKey<Level> dimension) {
        if (dimension.equals(Level.f_46428_)) return worldDir.resolve("data");
        return worldDir.resolve("dimensions").resolve(dimension.m_135782_().namespace())
            .resolve(dimension.m_135782_().path()).resolve("data");
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    /** The level's saved data. */
    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    /** The entity with the UUID, or null. */
    public Entity m_8791_(UUID id) {
        for (Entity entity : entities()) {
            if (entity.m_20148_().equals(id)) return entity;
        }
        return null;
    }

    /** The players in this level that pass the filter. */
    public List<ServerPlayer> m_8795_(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> found = new ArrayList<>();
        for (ServerPlayer player : players()) {
            if (filter.test(player)) found.add(player);
        }
        return found;
    }

    /** Whether the entities of the chunk (packed as ChunkPos.m_45589_) are loaded; every chunk is. */
    public boolean m_143319_(long chunkPos) {
        return true;
    }

    // Host glue: the players in this level.
    public List<ServerPlayer> players() {
        List<ServerPlayer> found = new ArrayList<>();
        for (Entity entity : entities()) {
            if (entity instanceof ServerPlayer player) found.add(player);
        }
        return found;
    }

    // Host glue: one server tick of this level: game time and day time + 1, then every entity (players too) ticks.
    public void tick() {
        advanceTime();
        tickEntities();
    }

    // Host glue: writes the dirty saved data under the world folder.
    public void save() {
        dataStorage.save();
    }
}
