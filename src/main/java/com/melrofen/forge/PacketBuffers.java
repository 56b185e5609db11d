/*
 * Creates an empty, growable, unpooled FriendlyByteBuf for building outgoing payloads.
 */
package com.melrofen.forge;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;

public final class PacketBuffers {
	private PacketBuffers() {
	}

	public static FriendlyByteBuf create() {
		return new FriendlyByteBuf(Unpooled.buffer());
	}
}
