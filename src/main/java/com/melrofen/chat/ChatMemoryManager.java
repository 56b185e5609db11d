/*
 * Keeps a rolling per-player history of chat lines in the world's saved data, skipping blank
 * lines, commands, lines over 120 characters, and any line with a link or a password-like keyword.
 */
package com.melrofen.chat;

import com.melrofen.persistence.WorldData;

import java.util.ArrayDeque;
import java.util.regex.Pattern;

import net.minecraft.server.level.ServerPlayer;

public final class ChatMemoryManager {
	private static final Pattern URL = Pattern.compile("(?i)\\b(?:https?://|www\\.)\\S+");
	private static final Pattern SECRET = Pattern.compile("(?i)\\b(password|passwd|token|secret|api[_ -]?key|인증|비밀번호)\\b");

	private ChatMemoryManager() {
	}

	public static void remember(ServerPlayer player, String raw) {
		String message = raw == null ? "" : raw.strip();
		if (message.isEmpty() || message.startsWith("/") || message.length() > 120 || URL.matcher(message).find() || SECRET.matcher(message).find()) {
			return;
		}

		WorldData data = WorldData.get(player.m_284548_());
		ArrayDeque<String> messages = data.chatMemories.computeIfAbsent(player.m_20148_(), ignored -> new ArrayDeque<>());
		// Trims the oldest lines so at most 50 remain after adding; at 50 entries one is dropped
		// before the new line goes in.
		while (messages.size() >= 50) {
			messages.removeFirst();
		}
		messages.addLast(message);
		data.m_77762_();
	}
}
