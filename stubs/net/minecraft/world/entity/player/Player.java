// Stand-in for Minecraft's Player (net.minecraft.world.entity.player): only the members the mod calls, plus host glue.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Player extends LivingEntity {
    /** Host glue: the entity type every player has. */
    public static final EntityType<Player> TYPE = EntityType.Builder.<Player>m_20704_((type, level) -> null, MobCategory.MISC)
            .m_20699_(0.6F, 1.8F)
            .m_20712_("minecraft:player");

    private final GameProfile profile;
    private final Abilities abilities = new Abilities();
    private GameType gameMode = GameType.SURVIVAL;
    private int permissionLevel;
    private int sleepTimer;
    private Vec3 positionBeforeSleep;

    /** Host glue: a player with the profile, in the level. */
    public Player(Level level, GameProfile profile) {
        super(TYPE, level);
        this.profile = profile;
        setUuid(profile.getId());
    }

    /** getGameProfile */
    public GameProfile m_36316_() {
        return profile;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(profile.getName());
    }

    /** getAbilities */
    public Abilities m_150110_() {
        return abilities;
    }

    /** Host glue: the player's game mode. */
    public GameType gameMode() {
        return gameMode;
    }

    /** Host glue: sets the game mode quietly (abilities follow it). */
    protected void setGameModeField(GameType mode) {
        this.gameMode = mode;
        abilities.f_35935_ = mode == GameType.SPECTATOR;
    }

    /** isCreative */
    public boolean m_7500_() {
        return gameMode() == GameType.CREATIVE;
    }

    /** isSpectator */
    public boolean m_5833_() {
        return gameMode() == GameType.SPECTATOR;
    }

    /** hasPermissions: the player's permission level is at least the one asked for. */
    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }

    /** Host glue: the permission level (0 player, 2 operator commands, 4 owner). */
    public int permissionLevel() {
        return permissionLevel;
    }

    /** Host glue: sets the permission level. */
    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }

    // ---- size by pose ----

    @Override
    public EntityDimensions dimensions() {
        return switch (m_20089_()) {
            case SLEEPING -> EntityDimensions.m_20395_(0.2F, 0.2F);
            case SWIMMING -> EntityDimensions.m_20395_(0.6F, 0.6F);
            default -> EntityDimensions.m_20395_(0.6F, 1.8F);
        };
    }

    @Override
    public float eyeHeight() {
        return switch (m_20089_()) {
            case SLEEPING -> 0.2F;
            case SWIMMING -> 0.4F;
            default -> 1.62F;
        };
    }

    // ---- sleeping ----

    /** getSleepTimer: ticks slept so far (0 when awake). */
    public int m_36318_() {
        return sleepTimer;
    }

    /** Host glue: lies down in the bed at the position; the sleep timer starts at 0. */
    public void sleepIn(BlockPos bed) {
        positionBeforeSleep = m_20182_();
        setSleepingPos(bed);
        sleepTimer = 0;
        m_20124_(Pose.SLEEPING);
        m_20256_(Vec3.f_82478_);
        setPos(bed.m_123341_() + 0.5, bed.m_123342_() + 0.6875, bed.m_123343_() + 0.5);
    }

    /** Host glue: gets up from the bed, back where the player stood before lying down. */
    public void wakeUp() {
        if (!m_5803_()) return;
        setSleepingPos(null);
        sleepTimer = 0;
        m_20124_(Pose.STANDING);
        if (positionBeforeSleep != null) setPos(positionBeforeSleep.f_82479_, positionBeforeSleep.f_82480_, positionBeforeSleep.f_82481_);
        positionBeforeSleep = null;
    }

    /** While sleeping the timer counts up each tick; the tick after it reaches 100 the player wakes. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_5803_()) {
            if (sleepTimer >= 100) {
                wakeUp();
            } else {
                sleepTimer++;
            }
        }
    }
}
