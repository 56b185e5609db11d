/*
 * Shows an opaque full-screen notice with a translated title, a second line and the player's name,
 * offering one exit or two. If allowSpectate is set, a spectate button sends
 * "replacement_spectate" and closes the screen. The main-menu button always appears and
 * disconnects from the current world. Escape cannot dismiss the screen, so one of the buttons must
 * be used.
 */
package com.melrofen.client.gui;

import com.melrofen.client.MelroFenClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.GenericDirtMessageScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

public final class FakeWhitelistScreen extends Screen {
    private final String playerName;
    private final boolean allowSpectate;
    /**
     * Set on the first main-menu click so a repeated click cannot start a second teardown.
     */
    private boolean leaving;

    public FakeWhitelistScreen(String playerName, boolean allowSpectate) {
        super(Component.m_237115_("screen.melrofen.whitelist.denied"));
        this.playerName = playerName;
        this.allowSpectate = allowSpectate;
    }

    @Override
    protected void m_7856_() {
        // When the spectate button exists, the main-menu button moves down 24 pixels below it.
        int y = this.f_96544_ / 2 + 54;
        if (allowSpectate) {
            m_142416_(Button.m_253074_(Component.m_237115_("screen.melrofen.spectate"), button -> {
                MelroFenClient.send("replacement_spectate");
                m_7379_();
            }).m_252987_(this.f_96543_ / 2 - 102, y, 204, 20).m_253136_());
            y += 24;
        }
        m_142416_(Button.m_253074_(Component.m_237115_("screen.melrofen.main_menu"),
                button -> leaveWorld()).m_252987_(this.f_96543_ / 2 - 102, y, 204, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics context, int mouseX, int mouseY, float delta) {
        // The fill has full alpha, so the world behind is completely hidden.
        context.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFF101010);
        context.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.f_96544_ / 2 - 52, 0xE0E0E0);
        context.m_280653_(this.f_96547_, Component.m_237115_("screen.melrofen.whitelist.title"),
                this.f_96543_ / 2, this.f_96544_ / 2 - 16, 0xA0A0A0);
        context.m_280653_(this.f_96547_, Component.m_237113_(playerName), this.f_96543_ / 2, this.f_96544_ / 2 + 4, 0xFFFFFF);
        super.m_88315_(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    @Override
    public boolean m_7043_() {
        return true;
    }

    private void leaveWorld() {
        if (leaving) {
            return;
        }
        leaving = true;
        Minecraft client = Minecraft.m_91087_();
        // This is read before the level is disconnected, so the branch follows the session as it
        // was before teardown.
        boolean singleplayer = client.m_91090_();
        if (client.f_91073_ != null) {
            client.f_91073_.m_7462_();
        }
        if (singleplayer) {
            // Single-player shows a saving message while the level is cleared, then opens the
            // title screen.
            client.m_91320_(new GenericDirtMessageScreen(Component.m_237115_("menu.savingLevel")));
            client.m_91152_(new TitleScreen());
        } else {
            // In multiplayer, the level is cleared without an interim screen before the title
            // screen opens.
            client.m_91399_();
            client.m_91152_(new TitleScreen());
        }
    }
}
