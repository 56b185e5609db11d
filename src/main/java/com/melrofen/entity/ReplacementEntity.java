/*
 * A mob whose owner UUID and ReplacementState live in server-side fields and are mirrored into
 * synced entity data; the getters branch on m_9236_().f_46443_, reading the synced copy on that
 * side and the fields otherwise. Many overrides return fixed results or have empty bodies, and
 * m_20145_ is forced false in nine states. On the server, each m_8119_ call runs m_6074_ on nearby
 * non-player living entities and removes touching projectiles. On the client, m_8107_ counts calls
 * spent in the current state and feeds horizontal movement into f_267362_. Save and load write the
 * fields to NBT and push them back into synced data.
 */
package com.melrofen.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class ReplacementEntity extends PathfinderMob {
    /**
     * Both accessors are registered against this class and get their defaults in m_8097_, which
     * must run before any get or set on them.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.m_135353_(ReplacementEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Integer> STATE = SynchedEntityData.m_135353_(ReplacementEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Field copies used when f_46443_ is false; the synced OWNER and STATE values are used when it
     * is true.
     */
    private UUID ownerUuid;
    private ReplacementState replacementState = ReplacementState.DORMANT;
    /**
     * Written only in the client branch of m_8107_, so on the other side getClientStateTicks stays
     * 0.
     */
    private ReplacementState clientLastState = ReplacementState.DORMANT;
    private int clientStateTicks;
    /**
     * Saved to NBT but never put in synced data, so each side keeps its own value, false until
     * set.
     */
    private boolean vanishWhenApproached;

    public ReplacementEntity(EntityType<? extends PathfinderMob> type, Level world) {
        super(type, world);
        m_21530_();
        m_20225_(true);
        f_19811_ = true;
        m_274367_(1.1F);
        f_21364_ = 0;
        // Only applied when the navigation is a GroundPathNavigation; any other navigation keeps
        // its settings.
        if (m_21573_() instanceof GroundPathNavigation navigation) {
            navigation.m_26477_(true);
            navigation.m_148214_(true);
        }
    }

    /**
     * Starts from PathfinderMob's base set and overrides four attributes; ModEntities builds the
     * result in the attribute event.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 1.0D)
                .m_22268_(Attributes.f_22279_, 0.36D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(OWNER, Optional.empty());
        f_19804_.m_135372_(STATE, ReplacementState.DORMANT.ordinal());
    }

    /**
     * Empty body, so nothing from the super implementation runs.
     */
    @Override
    protected void m_8099_() {
    }

    /**
     * Writes the field and the synced copy together; null stores Optional.empty().
     */
    public void setOwnerUuid(UUID ownerUuid) {
        this.ownerUuid = ownerUuid;
        f_19804_.m_135381_(OWNER, Optional.ofNullable(ownerUuid));
    }

    public Optional<UUID> getOwnerUuid() {
        // setOwnerUuid and m_7378_ write both copies, so the two branches match once the synced
        // value arrives.
        return m_9236_().f_46443_ ? f_19804_.m_135370_(OWNER) : Optional.ofNullable(ownerUuid);
    }

    @Override
    public Component m_7755_() {
        // Falls back to the super result when there is no owner or the UUID does not resolve to a
        // player in this level.
        Optional<UUID> owner = getOwnerUuid();
        if (owner.isPresent()) {
            Player ownerPlayer = m_9236_().m_46003_(owner.get());
            if (ownerPlayer != null) {
                return ownerPlayer.m_7755_();
            }
        }
        return super.m_7755_();
    }

    public ReplacementState getReplacementState() {
        // Clamps the synced integer to 0..length-1 before indexing, so a bad value cannot throw:
        // with 17 constants, 20 gives index 16 (VOICE_DETECTED) and -3 gives 0 (DORMANT).
        return m_9236_().f_46443_
                ? ReplacementState.values()[Math.max(0, Math.min(ReplacementState.values().length - 1, f_19804_.m_135370_(STATE)))]
                : replacementState;
    }

    /**
     * The synced value is the ordinal, so reordering ReplacementState changes what the other side
     * decodes.
     */
    public void setReplacementState(ReplacementState state) {
        replacementState = state;
        f_19804_.m_135381_(STATE, state.ordinal());
    }

    public void setVanishWhenApproached(boolean vanishWhenApproached) {
        this.vanishWhenApproached = vanishWhenApproached;
    }

    public boolean shouldVanishWhenApproached() {
        return vanishWhenApproached;
    }

    @Override
    public boolean m_20145_() {
        // The eight unlisted states (DORMANT, OBSERVING, APPROACHING, WAITING_OUTSIDE, KNOCKING,
        // BREACHING, AMBUSH_WAIT, REPLACEMENT_COMPLETE) fall through to super.
        ReplacementState state = getReplacementState();
        // Always visible while actively moving through or acting on the home
        if (state == ReplacementState.ENTERING
                || state == ReplacementState.SEARCHING
                || state == ReplacementState.INVESTIGATING_SOUND
                || state == ReplacementState.CHECKING_BED
                || state == ReplacementState.LEAVING
                || state == ReplacementState.FINAL_RUSH
                || state == ReplacementState.APPARITION_RUSH
                || state == ReplacementState.VOICE_DETECTED
                || state == ReplacementState.ATTACKING) {
            return false;
        }
        return super.m_20145_();
    }

    public int getClientStateTicks() {
        return clientStateTicks;
    }

    @Override
    protected void m_7324_(Entity entity) {
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Every player and hand gets CONSUME.
        return InteractionResult.CONSUME;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // A projectile that is the direct source is removed; the result is false for every source
        // and amount.
        Entity direct = source.m_7640_();
        if (direct instanceof Projectile projectile) {
            projectile.m_146870_();
        }
        return false;
    }

    /**
     * Empty, so the three arguments are ignored; m_5997_ below does the same.
     */
    @Override
    public void m_147240_(double strength, double x, double z) {
    }

    @Override
    public void m_5997_(double deltaX, double deltaY, double deltaZ) {
    }

    @Override
    public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) {
        // Both effect hooks return false for every effect instance.
        return false;
    }

    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        return false;
    }

    @Override
    public boolean m_5829_() {
        return true;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6573_(Player player) {
        return false;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Runs only off the client and while a path exists that m_77392_ reports unfinished. With
        // m_20186_() at 64.0, a next node at y 65 exceeds 64.35 and calls m_24901_; a node at y 64
        // does not, unless f_19862_ is set.
        if (!m_9236_().f_46443_ && m_21573_().m_26570_() != null && !m_21573_().m_26570_().m_77392_()) {
            BlockPos next = m_21573_().m_26570_().m_77400_();
            if (f_19862_ || next.m_123342_() > m_20186_() + 0.35D) {
                m_21569_().m_24901_();
            }
        }
        if (m_9236_().f_46443_) {
            ReplacementState currentState = getReplacementState();
            // Resets to 0 on the first call that sees a new state, then adds one per call, so the
            // count is calls since the last change.
            if (currentState != clientLastState) {
                clientLastState = currentState;
                clientStateTicks = 0;
            } else {
                clientStateTicks++;
            }
            // Horizontal distance from the previous position, scaled by 12 and capped at 1: moving
            // 0.05 gives 0.6, moving 0.1 gives 1.2, capped to 1.0; moves of 0.001 or less skip the
            // update.
            double dx = m_20185_() - f_19854_;
            double dz = m_20189_() - f_19856_;
            float horizontalMovement = (float) Math.sqrt(dx * dx + dz * dz);
            if (horizontalMovement > 0.001F) {
                f_267362_.m_267566_(Math.min(1.0F, horizontalMovement * 12.0F), 0.7F);
            }
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        m_7311_(0);
        m_20256_(m_20184_().m_82542_(1.0D, 1.0D, 1.0D));
        if (!m_9236_().f_46443_ && m_9236_() instanceof ServerLevel serverWorld) {
            // The filter skips this entity, players, other ReplacementEntity instances and
            // entities failing m_6084_; every other LivingEntity in the box grown by 30 gets
            // m_6074_ on every call.
            for (LivingEntity nearby : serverWorld.m_6443_(LivingEntity.class, m_20191_().m_82400_(30.0D),
                    entity -> entity.m_6084_() && entity != this && !(entity instanceof Player) && !(entity instanceof ReplacementEntity))) {
                nearby.m_6074_();
            }
            // The 0.15 growth only catches projectiles at or just past this entity's box.
            for (Projectile projectile : serverWorld.m_6443_(Projectile.class, m_20191_().m_82400_(0.15D), Entity::m_6084_)) {
                projectile.m_146870_();
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag nbt) {
        super.m_7380_(nbt);
        // Written only when set; on load a missing key leaves ownerUuid unchanged.
        if (ownerUuid != null) {
            nbt.m_128362_("Owner", ownerUuid);
        }
        // Stored by name rather than ordinal; on load, any name that valueOf rejects becomes
        // DORMANT.
        nbt.m_128359_("ReplacementState", replacementState.name());
        nbt.m_128379_("VanishWhenApproached", vanishWhenApproached);
    }

    @Override
    public void m_7378_(CompoundTag nbt) {
        super.m_7378_(nbt);
        if (nbt.m_128403_("Owner")) {
            ownerUuid = nbt.m_128342_("Owner");
        }
        try {
            replacementState = ReplacementState.valueOf(nbt.m_128461_("ReplacementState"));
        } catch (IllegalArgumentException ignored) {
            replacementState = ReplacementState.DORMANT;
        }
        vanishWhenApproached = nbt.m_128471_("VanishWhenApproached");
        // Pushes the loaded values into synced data so the other side reads them through the
        // getters.
        f_19804_.m_135381_(OWNER, Optional.ofNullable(ownerUuid));
        f_19804_.m_135381_(STATE, replacementState.ordinal());
    }
}
