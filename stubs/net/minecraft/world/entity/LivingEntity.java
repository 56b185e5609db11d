// Stand-in for Minecraft's LivingEntity (net.minecraft.world.entity): only the members the mod calls, plus host glue.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class LivingEntity extends Entity {
    private final Map<Attribute, Double> attributes = new HashMap<>();
    private float health;
    private BlockPos sleepingPos;
    /** walkAnimation */
    public final WalkAnimationState f_267362_ = new WalkAnimationState();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = type == null ? null : DefaultAttributes.supplier(type);
        if (supplier != null) attributes.putAll(supplier.values());
        health = (float) attributeValue(Attributes.f_22276_);
    }

    /** Host glue: the current value of an attribute (its default when the type registered none). */
    public double attributeValue(Attribute attribute) {
        return attributes.getOrDefault(attribute, attribute.defaultValue());
    }

    // ---- life and damage ----

    @Override
    public boolean m_6084_() {
        return !m_213877_() && health > 0.0F;
    }

    /** hurt: takes the damage unless invulnerable or dead; dies at zero health. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_20147_() || !m_6084_()) return false;
        health = Math.max(0.0F, health - amount);
        if (health <= 0.0F) m_146870_();
        return true;
    }

    @Override
    public void m_6074_() {
        health = 0.0F;
        m_146870_();
    }

    /** knockback: pushed away from (x, z) by the strength, less the knockback resistance. */
    public void m_147240_(double strength, double x, double z) {
        strength *= 1.0 - attributeValue(Attributes.f_22278_);
        if (strength <= 0.0) return;
        double length = Math.sqrt(x * x + z * z);
        if (length < 1.0E-4) return;
        Vec3 motion = m_20184_();
        m_20334_(motion.f_82479_ / 2.0 - x / length * strength, onGround ? Math.min(0.4, motion.f_82480_ / 2.0 + strength) : motion.f_82480_,
                motion.f_82481_ / 2.0 - z / length * strength);
    }

    /** addEffect: taken when the entity can be affected; the host keeps no effects, since nothing reads them. */
    public boolean m_147207_(MobEffectInstance effect, Entity source) {
        return m_7301_(effect);
    }

    /** canBeAffected */
    public boolean m_7301_(MobEffectInstance effect) {
        return true;
    }

    /** swing: the host draws no arm, so nothing is kept. */
    public void m_21011_(InteractionHand hand, boolean updateSelf) {
    }

    public boolean m_21255_() {
        return false;
    }

    // ---- sleeping ----

    public boolean m_5803_() {
        return sleepingPos != null;
    }

    public Optional<BlockPos> m_21257_() {
        return Optional.ofNullable(sleepingPos);
    }

    /** Host glue: sets or clears (null) the bed being slept in. */
    protected void setSleepingPos(BlockPos pos) {
        this.sleepingPos = pos;
    }

    // ---- ticking ----

    @Override
    public void m_8119_() {
        super.m_8119_();
        m_8107_();
    }

    /** aiStep: server AI (mobs), then the entity's own motion. Players are moved by the host. */
    public void m_8107_() {
        boolean steered = false;
        if (m_9236_() != null && !m_9236_().f_46443_) steered = serverAiStep();
        if (this instanceof Player || steered) return;
        Vec3 motion = m_20184_();
        double dy = motion.f_82480_;
        boolean supported = solidAt(m_20185_(), m_20186_() - 0.01, m_20189_());
        if (!noGravity() && !f_19794_ && !supported) dy -= 0.08;
        if (supported && dy < 0) dy = 0;
        if (motion.f_82479_ != 0 || dy != 0 || motion.f_82481_ != 0) move(motion.f_82479_, dy, motion.f_82481_);
        if (onGround || supported) dy = Math.max(0, dy);
        double mx = Math.abs(motion.f_82479_ * 0.546) < 0.003 ? 0 : motion.f_82479_ * 0.546;
        double mz = Math.abs(motion.f_82481_ * 0.546) < 0.003 ? 0 : motion.f_82481_ * 0.546;
        m_20256_(new Vec3(mx, dy * 0.98, mz));
    }

    /** Host glue: the server-side AI for one tick; true when it moved the entity itself. */
    protected boolean serverAiStep() {
        return false;
    }
}
