// Stand-in for Forge's ClientPlayerNetworkEvent (net.minecraftforge.client.event): only LoggingOut, posted when the client leaves a world.
package net.minecraftforge.client.event;

import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
    protected ClientPlayerNetworkEvent() {
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
        /** The player leaving is taken as Forge takes it; the mod does not read it. */
        public LoggingOut(LocalPlayer player) {
        }
    }
}
