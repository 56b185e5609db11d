// Stand-in for Minecraft's DimensionDataStorage (net.minecraft.world.level.storage): one SavedData per key, kept as <dir>/<key>.dat.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path dataDir;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    // Host glue: storage in the given folder (the world's data folder).
    public DimensionDataStorage(Path dataDir) {
        this.dataDir = dataDir;
    }

    /**
     * The data under the key: the instance already in use, else the one read from its file
     * through `load`, else a new one from `create`.
     */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String key) {
        SavedData known = cache.get(key);
        if (known != null) return (T) known;
        Path file = file(key);
        T data;
        if (Files.isRegularFile(file)) {
            try {
                data = load.apply(CompoundTag.fromJson(Files.readString(file, StandardCharsets.UTF_8)));
            } catch (IOException exception) {
                throw new UncheckedIOException("Could not read " + file, exception);
            }
        } else {
            data = create.get();
        }
        cache.put(key, data);
        return data;
    }

    // Host glue: writes every dirty data to its file and marks it clean.
    public void save() {
        cache.forEach((key, data) -> {
            if (!data.isDirty()) return;
            Path file = file(key);
            try {
                Files.createDirectories(file.getParent());
                Files.writeString(file, data.m_7176_(new CompoundTag()).toJson(), StandardCharsets.UTF_8);
            } catch (IOException exception) {
                throw new UncheckedIOException("Could not write " + file, exception);
            }
            data.setDirty(false);
        });
    }

    // Host glue: the file a key is kept in.
    public Path file(String key) {
        return dataDir.resolve(key + ".dat");
    }
}
