/*
 * registerKeyBinding appends to one static list, duplicates included, and pending returns that
 * list itself, not a copy.
 */
package com.melrofen.forge.compat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

/**
 * Queues key mappings until ForgeClientHooks hands them to RegisterKeyMappingsEvent.
 */
public final class KeyBindingHelper {
	private static final List<KeyMapping> PENDING = new ArrayList<>();

	private KeyBindingHelper() {
	}

	public static KeyMapping registerKeyBinding(KeyMapping key) {
		PENDING.add(key);
		return key;
	}

	public static List<KeyMapping> pending() {
		return PENDING;
	}
}
