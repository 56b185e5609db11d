/*
 * Freezes hostile monsters near a player's home while an event runs and restores them afterwards.
 * start records each monster's prior m_21525_ and m_20067_ flags under the player's UUID before
 * setting both true; stop looks each recorded UUID up across all levels and restores those flags.
 * stopAll runs stop for online players, then drops the remaining records. shouldSuppress answers
 * separately, with no stored state, whether a monster lies within the radius of an online player's
 * home whose final event is active, in the same level.
 */
package com.melrofen.event;

import com.melrofen.MelroFen;
import com.melrofen.config.ModConfig;
import com.melrofen.entity.ReplacementEntity;
import com.melrofen.home.HomeData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class EventEnvironmentManager {
    private final ModConfig config;
    /**
     * Player UUID to mob UUID to original flags; an entry lasts from start until stop or stopAll.
     */
    private final Map<UUID, Map<UUID, MobState>> suspended = new HashMap<>();

    public EventEnvironmentManager(ModConfig config) {
        this.config = config;
    }

    public void start(ServerPlayer player, HomeData home) {
        ServerLevel world = player.m_284548_();
        Vec3 center = Vec3.m_82512_(home.centerPosition.toBlockPos());
        double radius = config.event.disableHostileSpawnsRadius;
        // A zero-size box at the block center grown by the radius on every side, so this is a cube
        // of side twice the radius, unlike the spherical test in shouldSuppress.
        AABB box = new AABB(center, center).m_82400_(radius);
        Map<UUID, MobState> states = suspended.computeIfAbsent(player.m_20148_(), ignored -> new HashMap<>());
        for (Monster mob : world.m_6443_(Monster.class, box, Entity::m_6084_)) {
            // putIfAbsent keeps the first recorded flags, so calling start again does not
            // overwrite the originals with the frozen true values.
            states.putIfAbsent(mob.m_20148_(), new MobState(mob.m_21525_(), mob.m_20067_()));
            mob.m_21557_(true);
            mob.m_20225_(true);
        }
    }

    public boolean shouldSuppress(Entity entity) {
        if (!(entity instanceof Monster) || entity instanceof ReplacementEntity) {
            return false;
        }
        for (ServerPlayer player : entity.m_20194_().m_6846_().m_11314_()) {
            HomeData home = MelroFen.HOMES.getHome(player).orElse(null);
            if (home != null && home.isFinalEventActive && player.m_9236_() == entity.m_9236_()) {
                // Compares squared distances; a radius of 48 gives a limit of 2304.
                if (entity.m_20238_(Vec3.m_82512_(home.centerPosition.toBlockPos())) <= config.event.disableHostileSpawnsRadius * config.event.disableHostileSpawnsRadius) {
                    return true;
                }
            }
        }
        return false;
    }

    public void stop(ServerPlayer player) {
        // remove means a second stop for the same player finds nothing and returns.
        Map<UUID, MobState> states = suspended.remove(player.m_20148_());
        if (states == null) {
            return;
        }
        states.forEach((uuid, state) -> {
            for (ServerLevel world : player.m_20194_().m_129785_()) {
                Entity entity = world.m_8791_(uuid);
                // Stops at the first level holding a live Mob with that UUID; a UUID found in no
                // level is skipped and its record is dropped with the map.
                if (entity instanceof Mob mob && !mob.m_213877_()) {
                    mob.m_21557_(state.aiDisabled);
                    mob.m_20225_(state.silent);
                    break;
                }
            }
        });
    }

    public void stopAll(MinecraftServer server) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            stop(player);
        }
        // Also drops records of players not online, without restoring their mobs.
        suspended.clear();
    }

    private record MobState(boolean aiDisabled, boolean silent) {
    }
}
