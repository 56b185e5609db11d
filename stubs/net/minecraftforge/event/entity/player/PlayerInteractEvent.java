// Stand-in for Forge's PlayerInteractEvent (net.minecraftforge.event.entity.player): right-clicks on a block, an entity or with an item.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Cancelable;

public class PlayerInteractEvent extends PlayerEvent {
    private InteractionResult cancellationResult = InteractionResult.PASS;

    /** The hand is taken as Forge takes it; the mod does not read it. */
    protected PlayerInteractEvent(Player player, InteractionHand hand) {
        super(player);
    }

    /** The player's level. */
    public Level getLevel() {
        return getEntity().m_9236_();
    }

    /** What the interaction returns when a listener cancels it (PASS unless set). */
    public void setCancellationResult(InteractionResult result) {
        cancellationResult = result;
    }

    public InteractionResult getCancellationResult() {
        return cancellationResult;
    }

    @Cancelable
    public static class RightClickBlock extends PlayerInteractEvent {
        private final BlockPos pos;

        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos) {
            super(player, hand);
            this.pos = pos;
        }

        public BlockPos getPos() {
            return pos;
        }
    }

    @Cancelable
    public static class EntityInteract extends PlayerInteractEvent {
        private final Entity target;

        public EntityInteract(Player player, InteractionHand hand, Entity target) {
            super(player, hand);
            this.target = target;
        }

        public Entity getTarget() {
            return target;
        }
    }

    @Cancelable
    public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(Player player, InteractionHand hand) {
            super(player, hand);
        }
    }
}
