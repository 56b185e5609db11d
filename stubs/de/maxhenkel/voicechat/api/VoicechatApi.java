// Stand-in for the Simple Voice Chat API's VoicechatApi (de.maxhenkel.voicechat.api): only the members the mod calls.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.opus.OpusDecoder;

public class VoicechatApi {
    /** A new decoder for 48 kHz mono voice, backed by Concentus. */
    public OpusDecoder createDecoder() {
        return new OpusDecoder();
    }
}
