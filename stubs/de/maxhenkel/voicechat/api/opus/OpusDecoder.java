// Stand-in for the Simple Voice Chat API's OpusDecoder (de.maxhenkel.voicechat.api.opus): hands on to Concentus, 48 kHz mono.
package de.maxhenkel.voicechat.api.opus;

import io.github.jaredmdobson.concentus.OpusException;

public class OpusDecoder {
    private static final int SAMPLE_RATE = 48_000;
    /** The longest Opus frame, 120 ms at 48 kHz. */
    private static final int MAX_FRAME_SAMPLES = 5_760;

    private io.github.jaredmdobson.concentus.OpusDecoder decoder;

    /** Host glue: reached through VoicechatApi.createDecoder(). */
    public OpusDecoder() {
        try {
            decoder = new io.github.jaredmdobson.concentus.OpusDecoder(SAMPLE_RATE, 1);
        } catch (OpusException e) {
            throw new IllegalStateException("Could not create the Opus decoder", e);
        }
    }

    /** Decodes one frame into 16-bit samples; empty or null data asks Opus to conceal a lost frame. */
    public short[] decode(byte[] data) {
        if (decoder == null) {
            throw new IllegalStateException("The decoder is closed");
        }
        short[] out = new short[MAX_FRAME_SAMPLES];
        try {
            int samples = data == null || data.length == 0
                    ? decoder.decode(null, 0, 0, out, 0, 960, false)
                    : decoder.decode(data, 0, data.length, out, 0, MAX_FRAME_SAMPLES, false);
            short[] pcm = new short[samples];
            System.arraycopy(out, 0, pcm, 0, samples);
            return pcm;
        } catch (OpusException e) {
            throw new IllegalStateException("Could not decode the Opus frame", e);
        }
    }

    public void resetState() {
        if (decoder != null) {
            decoder.resetState();
        }
    }

    public void close() {
        decoder = null;
    }
}
