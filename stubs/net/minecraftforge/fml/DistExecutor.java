// Stand-in for Forge's DistExecutor (net.minecraftforge.fml): runs code only on the dist the host set.
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class DistExecutor {
    private DistExecutor() {
    }

    /** The outer supplier is only called on a matching dist, so the runnable's classes load only there. */
    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        if (FMLEnvironment.dist == dist) {
            toRun.get().run();
        }
    }
}
