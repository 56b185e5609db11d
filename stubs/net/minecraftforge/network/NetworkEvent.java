// Stand-in for Forge's NetworkEvent (net.minecraftforge.network): only its Context, as the mod's handlers use it.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    private NetworkEvent() {
    }

    public static class Context {
        private final ServerPlayer sender;
        private boolean packetHandled;

        /** Built by SimpleChannel on arrival: server-bound, the sending player; client-bound, null. */
        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        /** The player that sent a server-bound message; null on the client side. */
        public ServerPlayer getSender() {
            return sender;
        }

        /** One thread here, which is the main thread, so the work runs right away. */
        public void enqueueWork(Runnable work) {
            work.run();
        }

        public void setPacketHandled(boolean handled) {
            packetHandled = handled;
        }

        public boolean getPacketHandled() {
            return packetHandled;
        }
    }
}
