/*
 * Delegates to PacketBuffers.create to return an empty unpooled FriendlyByteBuf.
 */
package com.melrofen.forge.compat;

import com.melrofen.forge.PacketBuffers;

import net.minecraft.network.FriendlyByteBuf;

public final class PacketByteBufs {
	private PacketByteBufs() {
	}

	public static FriendlyByteBuf create() {
		return PacketBuffers.create();
	}
}
