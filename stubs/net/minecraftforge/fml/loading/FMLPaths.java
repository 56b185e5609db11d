// Stand-in for Forge's FMLPaths (net.minecraftforge.fml.loading): the config folder under the game directory.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    CONFIGDIR("config");

    private static Path gameDir = Paths.get("").toAbsolutePath();
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** The folder, created if missing, as Forge creates it while loading. */
    public Path get() {
        Path path = gameDir.resolve(relative);
        try {
            Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return path;
    }

    /** Host glue: the game directory (the working directory unless set, e.g. by a test). */
    public static void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath();
    }
}
