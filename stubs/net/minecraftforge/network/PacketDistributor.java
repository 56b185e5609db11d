// Stand-in for Forge's PacketDistributor (net.minecraftforge.network): only PLAYER, which targets one player.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(player -> List.of(player));

    private final Function<T, List<ServerPlayer>> recipients;

    private PacketDistributor(Function<T, List<ServerPlayer>> recipients) {
        this.recipients = recipients;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(recipients.apply(input.get()));
    }

    /** Where a client-bound message goes: the players it is sent to. */
    public static class PacketTarget {
        private final List<ServerPlayer> players;

        PacketTarget(List<ServerPlayer> players) {
            this.players = players;
        }

        public List<ServerPlayer> players() {
            return players;
        }
    }
}
