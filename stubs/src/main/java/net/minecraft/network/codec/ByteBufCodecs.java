// Stand-in for the host's ByteBufCodecs: written from this mod's calls, not the real host.
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.Utf8String;

import java.io.IOException;
import java.io.UncheckedIOException;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((buf, value) -> buf.writeByte(value), ByteBuf::readByte);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(
            (buf, text) -> Utf8String.write(buf, text, FriendlyByteBuf.MAX_STRING_LENGTH),
            buf -> Utf8String.read(buf, FriendlyByteBuf.MAX_STRING_LENGTH));
    /**
     * Reads a tag of any size, where the host's codec caps a tag read from the network at 2 MiB
     * through an NBT accounter.
     */
    StreamCodec<ByteBuf, Tag> TAG = StreamCodec.of(
            (buf, tag) -> {
                try {
                    NbtIo.writeAnyTag(tag, new ByteBufOutputStream(buf));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            },
            buf -> {
                try {
                    return NbtIo.readAnyTag(new ByteBufInputStream(buf));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = StreamCodec.of(FriendlyByteBuf::writeNbt, FriendlyByteBuf::readNbt);

    /** Sends the value as the tag its codec turns it into. */
    static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) {
        return StreamCodec.of((buf, value) -> TAG.encode(buf, codec.encode(value)), buf -> codec.decode(TAG.decode(buf)));
    }
}
