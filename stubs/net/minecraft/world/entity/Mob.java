// Stand-in for Minecraft's Mob (net.minecraft.world.entity): only the members the mod calls, plus host glue.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private final PathNavigation navigation;
    private final JumpControl jumpControl = new JumpControl();
    private boolean noAi;
    /** xpReward */
    protected int f_21364_ = 5;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = new GroundPathNavigation(this, level);
        if (level != null && !level.f_46443_) m_8099_();
    }

    /** createMobAttributes */
    public static AttributeSupplier.Builder m_21552_() {
        return new AttributeSupplier.Builder()
                .m_22268_(Attributes.f_22276_, Attributes.f_22276_.defaultValue())
                .m_22268_(Attributes.f_22278_, Attributes.f_22278_.defaultValue())
                .m_22268_(Attributes.f_22279_, Attributes.f_22279_.defaultValue())
                .m_22268_(Attributes.f_22277_, 16.0D);
    }

    /** registerGoals: the stand-in runs no goals. */
    protected void m_8099_() {
    }

    /** getNavigation */
    public PathNavigation m_21573_() {
        return navigation;
    }

    /** getJumpControl */
    public JumpControl m_21569_() {
        return jumpControl;
    }

    /** setNoAi */
    public void m_21557_(boolean noAi) {
        this.noAi = noAi;
    }

    /** isNoAi */
    public boolean m_21525_() {
        return noAi;
    }

    /** setPersistenceRequired: the host never despawns mobs, so nothing is kept. */
    public void m_21530_() {
    }

    /** mobInteract: a plain mob does nothing with a right-click. */
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** canBeLeashed */
    public boolean m_6573_(Player player) {
        return true;
    }

    /** Without AI the mob stands still; with it, it walks its path and takes a pending jump. */
    @Override
    protected boolean serverAiStep() {
        if (noAi) return false;
        boolean moved = navigation.tick();
        if (jumpControl.takeJump() && !moved && onGround) m_20334_(m_20184_().f_82479_, 0.42D, m_20184_().f_82481_);
        return moved;
    }
}
