/*
 * Draws a black full-screen ending screen with the title message centred and offers no way to
 * close it with Escape. When m_91090_ is false, m_7856_ adds a main-menu button that disconnects
 * and opens the title screen. Otherwise m_86600_ counts ticks and calls m_91395_ once, after 80
 * ticks.
 */
package com.melrofen.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

public final class ReplacementEndingScreen extends Screen {
	/**
	 * Counts calls to m_86600_; it drives both the 80-tick delay before m_91395_ and the text
	 * brightening after 15 ticks.
	 */
	private int ticks;
	/**
	 * Keeps m_91395_ to a single call, because m_86600_ keeps running and ticks stays at 80 or
	 * more.
	 */
	private boolean stopping;

	public ReplacementEndingScreen() {
		super(Component.m_237115_("message.melrofen.replaced"));
	}

	@Override
	protected void m_7856_() {
		Minecraft client = Minecraft.m_91087_();
		// Only remote players get a button; the local game is closed automatically in m_86600_
		if (!client.m_91090_()) {
			m_142416_(Button.m_253074_(Component.m_237115_("screen.melrofen.main_menu"), button -> {
				// The level is disconnected first, so the server connection closes before the title
				// screen opens.
				if (client.f_91073_ != null) client.f_91073_.m_7462_();
				client.m_91320_(new TitleScreen());
			})
					.m_252987_(f_96543_ / 2 - 102, f_96544_ / 2 + 36, 204, 20)
					.m_253136_());
		}
	}

	@Override
	public void m_86600_() {
		ticks++;
		Minecraft client = Minecraft.m_91087_();
		if (client.m_91090_() && ticks >= 80 && !stopping) {
			stopping = true;
			client.m_91395_();
		}
	}

	@Override
	public void m_88315_(GuiGraphics context, int mouseX, int mouseY, float delta) {
		context.m_280509_(0, 0, f_96543_, f_96544_, 0xFF000000);
		// The text is dim gray for ticks 0 to 14 and light gray from 15 on.
		int color = ticks < 15 ? 0x606060 : 0xE0E0E0;
		context.m_280653_(f_96547_, f_96539_, f_96543_ / 2, f_96544_ / 2, color);
		// Called after the black fill so that the button is drawn on top of it.
		super.m_88315_(context, mouseX, mouseY, delta);
	}

	@Override
	public boolean m_7043_() {
		return false;
	}

	@Override
	public boolean m_6913_() {
		return false;
	}
}
