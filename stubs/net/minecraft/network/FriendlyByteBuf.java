// Stand-in for Minecraft's FriendlyByteBuf (net.minecraft.network): Minecraft's wire forms over a netty ByteBuf, with the plain ByteBuf calls the mod makes.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf {
    private static final int DEFAULT_MAX_STRING_LENGTH = 32767;
    private static final int MAX_VAR_INT_BYTES = 5;

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    // ---- Minecraft's wire forms ----

    /** writeVarInt: seven bits a byte, low bits first, the high bit set on every byte but the last. */
    public FriendlyByteBuf m_130130_(int value) {
        int rest = value;
        while ((rest & ~0x7F) != 0) {
            source.writeByte((rest & 0x7F) | 0x80);
            rest >>>= 7;
        }
        source.writeByte(rest);
        return this;
    }

    /** readVarInt; more than five bytes is an error. */
    public int m_130242_() {
        int value = 0;
        int count = 0;
        byte current;
        do {
            current = source.readByte();
            value |= (current & 0x7F) << (count * 7);
            count++;
            if (count > MAX_VAR_INT_BYTES) throw new DecoderException("VarInt too big");
        } while ((current & 0x80) != 0);
        return value;
    }

    /** writeUtf: the UTF-8 byte length as a VarInt, then the bytes. A string longer than maxLength characters is refused. */
    public FriendlyByteBuf m_130072_(String text, int maxLength) {
        if (text.length() > maxLength) {
            throw new EncoderException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int maxBytes = maxLength * 3;
        if (bytes.length > maxBytes) {
            throw new EncoderException("String too big (was " + bytes.length + " bytes encoded, max " + maxBytes + ")");
        }
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /** readUtf: the reverse of m_130072_; a string over maxLength characters (or its bytes over three times that) is refused. */
    public String m_130136_(int maxLength) {
        int maxBytes = maxLength * 3;
        int length = m_130242_();
        if (length > maxBytes) {
            throw new DecoderException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxBytes + ")");
        }
        if (length < 0) {
            throw new DecoderException("The received encoded string buffer length is less than zero! Weird string!");
        }
        if (length > source.readableBytes()) {
            throw new DecoderException("The received string needs " + length + " bytes but only " + source.readableBytes() + " are left");
        }
        String text = source.toString(source.readerIndex(), length, StandardCharsets.UTF_8);
        source.readerIndex(source.readerIndex() + length);
        if (text.length() > maxLength) {
            throw new DecoderException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        }
        return text;
    }

    /** writeBlockPos: the position packed in one long. */
    public FriendlyByteBuf m_130064_(BlockPos pos) {
        source.writeLong(pos.m_121878_());
        return this;
    }

    /** readBlockPos. */
    public BlockPos m_130135_() {
        return BlockPos.fromLong(source.readLong());
    }

    /** writeResourceLocation: its "namespace:path" text. */
    public FriendlyByteBuf m_130085_(ResourceLocation id) {
        return m_130072_(id.toString(), DEFAULT_MAX_STRING_LENGTH);
    }

    /** readResourceLocation. */
    public ResourceLocation m_130281_() {
        return new ResourceLocation(m_130136_(DEFAULT_MAX_STRING_LENGTH));
    }

    /** writeUUID: the most, then the least significant long. */
    public FriendlyByteBuf m_130077_(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }

    /** readUUID. */
    public UUID m_130259_() {
        return new UUID(source.readLong(), source.readLong());
    }

    /** writeEnum: the constant's ordinal as a VarInt. */
    public FriendlyByteBuf m_130068_(Enum<?> value) {
        return m_130130_(value.ordinal());
    }

    /** readEnum. */
    public <T extends Enum<T>> T m_130066_(Class<T> type) {
        int ordinal = m_130242_();
        T[] constants = type.getEnumConstants();
        if (ordinal < 0 || ordinal >= constants.length) {
            throw new DecoderException("No " + type.getSimpleName() + " with ordinal " + ordinal);
        }
        return constants[ordinal];
    }

    // ---- the plain ByteBuf calls made on it, handed on to the wrapped buffer ----

    public boolean readBoolean() { return source.readBoolean(); }
    public FriendlyByteBuf writeBoolean(boolean value) { source.writeBoolean(value); return this; }
    public int readInt() { return source.readInt(); }
    public FriendlyByteBuf writeInt(int value) { source.writeInt(value); return this; }
    public double readDouble() { return source.readDouble(); }
    public FriendlyByteBuf writeDouble(double value) { source.writeDouble(value); return this; }
    public short readUnsignedByte() { return source.readUnsignedByte(); }
    public FriendlyByteBuf writeByte(int value) { source.writeByte(value); return this; }
    public FriendlyByteBuf readBytes(byte[] target) { source.readBytes(target); return this; }
    public FriendlyByteBuf writeBytes(byte[] bytes) { source.writeBytes(bytes); return this; }
    public FriendlyByteBuf getBytes(int index, byte[] target) { source.getBytes(index, target); return this; }
    public int readableBytes() { return source.readableBytes(); }
    public int readerIndex() { return source.readerIndex(); }
}
