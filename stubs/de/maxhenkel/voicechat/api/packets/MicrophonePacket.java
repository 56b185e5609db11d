// Stand-in for the Simple Voice Chat API's MicrophonePacket (de.maxhenkel.voicechat.api.packets): one Opus frame from a microphone.
package de.maxhenkel.voicechat.api.packets;

public class MicrophonePacket {
    private final byte[] opusEncodedData;

    /** Host glue: a packet carrying one encoded frame. */
    public MicrophonePacket(byte[] opusEncodedData) {
        this.opusEncodedData = opusEncodedData;
    }

    public byte[] getOpusEncodedData() {
        return opusEncodedData;
    }
}
