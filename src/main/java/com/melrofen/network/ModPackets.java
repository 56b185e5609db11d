package com.melrofen.network;

import net.minecraft.resources.ResourceLocation;

public final class ModPackets {
    /**
     * All ids share the melrofen namespace. Both sides must use the same path, so renaming
     * one silently disconnects that channel.
     */
    public static final ResourceLocation DEBUG_ACTION = id("debug_action");
    public static final ResourceLocation DEBUG_SYNC = id("debug_sync");
    public static final ResourceLocation EVENT_STATE = id("event_state");
    public static final ResourceLocation HIDE_STATE = id("hide_state");
    public static final ResourceLocation HIDE_VISUAL = id("hide_visual");
    public static final ResourceLocation JUMPSCARE_WITNESS = id("jumpscare_witness");
    public static final ResourceLocation FAKE_WHITELIST = id("fake_whitelist");
    public static final ResourceLocation CONFIG_UPDATE = id("config_update");

    private ModPackets() {
    }

    private static ResourceLocation id(String path) {
        return new ResourceLocation("melrofen", path);
    }
}
