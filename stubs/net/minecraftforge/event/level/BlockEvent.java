// Stand-in for Forge's BlockEvent (net.minecraftforge.event.level): only BreakEvent, a player about to break a block.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class BlockEvent extends Event {
    /** The level, position and state are taken as Forge takes them; the mod reads none of them. */
    public BlockEvent(Level level, BlockPos pos, BlockState state) {
    }

    /** Cancelling keeps the block in place. */
    @Cancelable
    public static class BreakEvent extends BlockEvent {
        private final Player player;

        public BreakEvent(Level level, BlockPos pos, BlockState state, Player player) {
            super(level, pos, state);
            this.player = player;
        }

        public Player getPlayer() {
            return player;
        }
    }
}
