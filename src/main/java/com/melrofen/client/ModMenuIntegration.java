package com.melrofen.client;

import com.melrofen.client.gui.EventConditionsScreen;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Registers the mod's settings with Mod Menu (client-only — Mod Menu only exists on the client). */
@Environment(EnvType.CLIENT)
public final class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Mod Menu passes the parent screen, so EventConditionsScreen must keep a constructor
        // taking a Screen.
        return EventConditionsScreen::new;
    }
}
