/*
 * Connects to the voice chat plugin API to measure how loud each player speaks. initialize stores
 * the API, and then each microphone packet is decoded with that sender's Opus decoder. The frame's
 * root-mean-square level is passed to VoiceActivityTracker.record; the audio is not kept. Decoders
 * are created on a player's first packet, and all of them are closed and dropped when the voice
 * chat server stops.
 */
package com.melrofen.voice;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStoppedEvent;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The plugin decodes microphone packets and stores activity metadata.
 */
@ForgeVoicechatPlugin
public final class VoiceChatIntegration implements VoicechatPlugin {
    /**
     * One decoder per sender, since an Opus decoder carries state from frame to frame.
     */
    private final Map<UUID, OpusDecoder> decoders = new ConcurrentHashMap<>();
    private VoicechatApi api;

    @Override
    public String getPluginId() {
        return "melrofen";
    }

    @Override
    public void initialize(VoicechatApi api) {
        this.api = api;
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(MicrophonePacketEvent.class, this::onMicrophonePacket);
        registration.registerEvent(VoicechatServerStoppedEvent.class, event -> closeDecoders());
    }

    private void onMicrophonePacket(MicrophonePacketEvent event) {
        // Ignores packets without a sender connection and any that arrive before initialize has
        // set api.
        if (event.getSenderConnection() == null || api == null) {
            return;
        }
        UUID uuid = event.getSenderConnection().getPlayer().getUuid();
        OpusDecoder decoder = decoders.computeIfAbsent(uuid, ignored -> api.createDecoder());
        try {
            short[] pcm = decoder.decode(event.getPacket().getOpusEncodedData());
            if (pcm == null || pcm.length == 0) {
                return;
            }
            // Root-mean-square level of the decoded frame, normalized to 0..1.
            double sum = 0.0D;
            for (short sample : pcm) {
                // Dividing by 32768 maps samples into -1..1; a frame of all 16384 gives a mean
                // square of 0.25 and a level of 0.5.
                double normalized = sample / 32_768.0D;
                sum += normalized * normalized;
            }
            VoiceActivityTracker.record(uuid, Math.min(1.0D, Math.sqrt(sum / pcm.length)));
        } catch (RuntimeException ignored) {
            decoder.resetState();
        }
    }

    private void closeDecoders() {
        decoders.values().forEach(OpusDecoder::close);
        decoders.clear();
    }
}
