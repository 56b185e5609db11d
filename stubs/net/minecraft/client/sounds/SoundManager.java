// Stand-in for Minecraft's SoundManager (net.minecraft.client.sounds): only the member the mod calls.
package net.minecraft.client.sounds;

import standin.HostOut;

public class SoundManager {
    /** Stops every sound that plays. */
    public void m_120405_() {
        HostOut.line("[sound] all sounds stopped");
    }
}
