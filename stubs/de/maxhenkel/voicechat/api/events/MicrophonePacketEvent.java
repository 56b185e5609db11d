// Stand-in for the Simple Voice Chat API's MicrophonePacketEvent (de.maxhenkel.voicechat.api.events): only the members the mod calls.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

public class MicrophonePacketEvent {
    private final VoicechatConnection senderConnection;
    private final MicrophonePacket packet;

    /** Host glue: a microphone packet that arrived from the sender's connection. */
    public MicrophonePacketEvent(VoicechatConnection senderConnection, MicrophonePacket packet) {
        this.senderConnection = senderConnection;
        this.packet = packet;
    }

    public VoicechatConnection getSenderConnection() {
        return senderConnection;
    }

    public MicrophonePacket getPacket() {
        return packet;
    }
}
