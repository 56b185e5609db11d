// Stand-in for Minecraft's MusicManager (net.minecraft.client.sounds): only the member the mod calls.
package net.minecraft.client.sounds;

import standin.HostOut;

public class MusicManager {
    /** Stops the music that plays. */
    public void m_120186_() {
        HostOut.line("[sound] music stopped");
    }
}
