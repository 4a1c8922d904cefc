// Stand-in for the host's FriendlyByteBuf: written from this mod's calls, not the real host.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.UUID;

/** A netty buffer with the game's value formats on top; every plain buffer call goes to the wrapped buffer. */
public class FriendlyByteBuf extends ByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public static CompoundTag readNbt(ByteBuf buf) {
        try {
            // This stub reads the tag with no size limit, whereas the host's version counts the
            // bytes it reads against a limit and throws once a tag exceeds it.
            Tag tag = NbtIo.readAnyTag(new ByteBufInputStream(buf));
            if (tag != null && !(tag instanceof CompoundTag)) {
                throw new IllegalStateException("Expected a compound tag, got " + tag);
            }
            return (CompoundTag) tag;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void writeNbt(ByteBuf buf, Tag tag) {
        try {
            if (tag == null) {
                buf.writeByte(Tag.TAG_END);
            } else {
                NbtIo.writeAnyTag(tag, new ByteBufOutputStream(buf));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int readVarInt() {
        return VarInt.read(source);
    }

    public FriendlyByteBuf writeVarInt(int value) {
        VarInt.write(source, value);
        return this;
    }

    public String readUtf() {
        return readUtf(MAX_STRING_LENGTH);
    }

    public String readUtf(int maxLength) {
        return Utf8String.read(source, maxLength);
    }

    public FriendlyByteBuf writeUtf(String text) {
        return writeUtf(text, MAX_STRING_LENGTH);
    }

    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        Utf8String.write(source, text, maxLength);
        return this;
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(source.readLong());
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        source.writeLong(pos.asLong());
        return this;
    }

    public CompoundTag readNbt() {
        return readNbt(source);
    }

    public FriendlyByteBuf writeNbt(Tag tag) {
        writeNbt(source, tag);
        return this;
    }

    public UUID readUUID() {
        return new UUID(source.readLong(), source.readLong());
    }

    public FriendlyByteBuf writeUUID(UUID uuid) {
        source.writeLong(uuid.getMostSignificantBits());
        source.writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    // ---- the plain buffer, handed to the wrapped buffer ----

    @Override
    public io.netty.buffer.ByteBufAllocator alloc() {
        return source.alloc();
    }

    @Override
    public byte[] array() {
        return source.array();
    }

    @Override
    public int arrayOffset() {
        return source.arrayOffset();
    }

    @Override
    public ByteBuf asReadOnly() {
        return source.asReadOnly();
    }

    @Override
    public int bytesBefore(byte a0) {
        return source.bytesBefore(a0);
    }

    @Override
    public int bytesBefore(int a0, byte a1) {
        return source.bytesBefore(a0, a1);
    }

    @Override
    public int bytesBefore(int a0, int a1, byte a2) {
        return source.bytesBefore(a0, a1, a2);
    }

    @Override
    public int capacity() {
        return source.capacity();
    }

    @Override
    public ByteBuf capacity(int a0) {
        source.capacity(a0);
        return this;
    }

    @Override
    public ByteBuf clear() {
        source.clear();
        return this;
    }

    @Override
    public int compareTo(ByteBuf a0) {
        return source.compareTo(a0);
    }

    @Override
    public ByteBuf copy() {
        return source.copy();
    }

    @Override
    public ByteBuf copy(int a0, int a1) {
        return source.copy(a0, a1);
    }

    @Override
    public ByteBuf discardReadBytes() {
        source.discardReadBytes();
        return this;
    }

    @Override
    public ByteBuf discardSomeReadBytes() {
        source.discardSomeReadBytes();
        return this;
    }

    @Override
    public ByteBuf duplicate() {
        return source.duplicate();
    }

    @Override
    public int ensureWritable(int a0, boolean a1) {
        return source.ensureWritable(a0, a1);
    }

    @Override
    public ByteBuf ensureWritable(int a0) {
        source.ensureWritable(a0);
        return this;
    }

    @Override
    public boolean equals(java.lang.Object a0) {
        return source.equals(a0);
    }

    @Override
    public int forEachByte(int a0, int a1, io.netty.util.ByteProcessor a2) {
        return source.forEachByte(a0, a1, a2);
    }

    @Override
    public int forEachByte(io.netty.util.ByteProcessor a0) {
        return source.forEachByte(a0);
    }

    @Override
    public int forEachByteDesc(int a0, int a1, io.netty.util.ByteProcessor a2) {
        return source.forEachByteDesc(a0, a1, a2);
    }

    @Override
    public int forEachByteDesc(io.netty.util.ByteProcessor a0) {
        return source.forEachByteDesc(a0);
    }

    @Override
    public boolean getBoolean(int a0) {
        return source.getBoolean(a0);
    }

    @Override
    public byte getByte(int a0) {
        return source.getByte(a0);
    }

    @Override
    public ByteBuf getBytes(int a0, byte[] a1, int a2, int a3) {
        source.getBytes(a0, a1, a2, a3);
        return this;
    }

    @Override
    public ByteBuf getBytes(int a0, byte[] a1) {
        source.getBytes(a0, a1);
        return this;
    }

    @Override
    public ByteBuf getBytes(int a0, ByteBuf a1, int a2, int a3) {
        source.getBytes(a0, a1, a2, a3);
        return this;
    }

    @Override
    public ByteBuf getBytes(int a0, ByteBuf a1, int a2) {
        source.getBytes(a0, a1, a2);
        return this;
    }

    @Override
    public ByteBuf getBytes(int a0, ByteBuf a1) {
        source.getBytes(a0, a1);
        return this;
    }

    @Override
    public ByteBuf getBytes(int a0, java.io.OutputStream a1, int a2) throws java.io.IOException {
        source.getBytes(a0, a1, a2);
        return this;
    }

    @Override
    public ByteBuf getBytes(int a0, java.nio.ByteBuffer a1) {
        source.getBytes(a0, a1);
        return this;
    }

    @Override
    public int getBytes(int a0, java.nio.channels.FileChannel a1, long a2, int a3) throws java.io.IOException {
        return source.getBytes(a0, a1, a2, a3);
    }

    @Override
    public int getBytes(int a0, java.nio.channels.GatheringByteChannel a1, int a2) throws java.io.IOException {
        return source.getBytes(a0, a1, a2);
    }

    @Override
    public char getChar(int a0) {
        return source.getChar(a0);
    }

    @Override
    public java.lang.CharSequence getCharSequence(int a0, int a1, java.nio.charset.Charset a2) {
        return source.getCharSequence(a0, a1, a2);
    }

    @Override
    public double getDouble(int a0) {
        return source.getDouble(a0);
    }

    @Override
    public float getFloat(int a0) {
        return source.getFloat(a0);
    }

    @Override
    public int getInt(int a0) {
        return source.getInt(a0);
    }

    @Override
    public int getIntLE(int a0) {
        return source.getIntLE(a0);
    }

    @Override
    public long getLong(int a0) {
        return source.getLong(a0);
    }

    @Override
    public long getLongLE(int a0) {
        return source.getLongLE(a0);
    }

    @Override
    public int getMedium(int a0) {
        return source.getMedium(a0);
    }

    @Override
    public int getMediumLE(int a0) {
        return source.getMediumLE(a0);
    }

    @Override
    public short getShort(int a0) {
        return source.getShort(a0);
    }

    @Override
    public short getShortLE(int a0) {
        return source.getShortLE(a0);
    }

    @Override
    public short getUnsignedByte(int a0) {
        return source.getUnsignedByte(a0);
    }

    @Override
    public long getUnsignedInt(int a0) {
        return source.getUnsignedInt(a0);
    }

    @Override
    public long getUnsignedIntLE(int a0) {
        return source.getUnsignedIntLE(a0);
    }

    @Override
    public int getUnsignedMedium(int a0) {
        return source.getUnsignedMedium(a0);
    }

    @Override
    public int getUnsignedMediumLE(int a0) {
        return source.getUnsignedMediumLE(a0);
    }

    @Override
    public int getUnsignedShort(int a0) {
        return source.getUnsignedShort(a0);
    }

    @Override
    public int getUnsignedShortLE(int a0) {
        return source.getUnsignedShortLE(a0);
    }

    @Override
    public boolean hasArray() {
        return source.hasArray();
    }

    @Override
    public boolean hasMemoryAddress() {
        return source.hasMemoryAddress();
    }

    @Override
    public int hashCode() {
        return source.hashCode();
    }

    @Override
    public int indexOf(int a0, int a1, byte a2) {
        return source.indexOf(a0, a1, a2);
    }

    @Override
    public java.nio.ByteBuffer internalNioBuffer(int a0, int a1) {
        return source.internalNioBuffer(a0, a1);
    }

    @Override
    public boolean isDirect() {
        return source.isDirect();
    }

    @Override
    public boolean isReadOnly() {
        return source.isReadOnly();
    }

    @Override
    public boolean isReadable() {
        return source.isReadable();
    }

    @Override
    public boolean isReadable(int a0) {
        return source.isReadable(a0);
    }

    @Override
    public boolean isWritable() {
        return source.isWritable();
    }

    @Override
    public boolean isWritable(int a0) {
        return source.isWritable(a0);
    }

    @Override
    public ByteBuf markReaderIndex() {
        source.markReaderIndex();
        return this;
    }

    @Override
    public ByteBuf markWriterIndex() {
        source.markWriterIndex();
        return this;
    }

    @Override
    public int maxCapacity() {
        return source.maxCapacity();
    }

    @Override
    public int maxWritableBytes() {
        return source.maxWritableBytes();
    }

    @Override
    public long memoryAddress() {
        return source.memoryAddress();
    }

    @Override
    public java.nio.ByteBuffer nioBuffer() {
        return source.nioBuffer();
    }

    @Override
    public java.nio.ByteBuffer nioBuffer(int a0, int a1) {
        return source.nioBuffer(a0, a1);
    }

    @Override
    public int nioBufferCount() {
        return source.nioBufferCount();
    }

    @Override
    public java.nio.ByteBuffer[] nioBuffers() {
        return source.nioBuffers();
    }

    @Override
    public java.nio.ByteBuffer[] nioBuffers(int a0, int a1) {
        return source.nioBuffers(a0, a1);
    }

    @Override
    public java.nio.ByteOrder order() {
        return source.order();
    }

    @Override
    public ByteBuf order(java.nio.ByteOrder a0) {
        return source.order(a0);
    }

    @Override
    public boolean readBoolean() {
        return source.readBoolean();
    }

    @Override
    public byte readByte() {
        return source.readByte();
    }

    @Override
    public ByteBuf readBytes(byte[] a0, int a1, int a2) {
        source.readBytes(a0, a1, a2);
        return this;
    }

    @Override
    public ByteBuf readBytes(byte[] a0) {
        source.readBytes(a0);
        return this;
    }

    @Override
    public ByteBuf readBytes(ByteBuf a0, int a1, int a2) {
        source.readBytes(a0, a1, a2);
        return this;
    }

    @Override
    public ByteBuf readBytes(ByteBuf a0, int a1) {
        source.readBytes(a0, a1);
        return this;
    }

    @Override
    public ByteBuf readBytes(ByteBuf a0) {
        source.readBytes(a0);
        return this;
    }

    @Override
    public ByteBuf readBytes(java.io.OutputStream a0, int a1) throws java.io.IOException {
        source.readBytes(a0, a1);
        return this;
    }

    @Override
    public ByteBuf readBytes(java.nio.ByteBuffer a0) {
        source.readBytes(a0);
        return this;
    }

    @Override
    public int readBytes(java.nio.channels.FileChannel a0, long a1, int a2) throws java.io.IOException {
        return source.readBytes(a0, a1, a2);
    }

    @Override
    public ByteBuf readBytes(int a0) {
        return source.readBytes(a0);
    }

    @Override
    public int readBytes(java.nio.channels.GatheringByteChannel a0, int a1) throws java.io.IOException {
        return source.readBytes(a0, a1);
    }

    @Override
    public char readChar() {
        return source.readChar();
    }

    @Override
    public java.lang.CharSequence readCharSequence(int a0, java.nio.charset.Charset a1) {
        return source.readCharSequence(a0, a1);
    }

    @Override
    public double readDouble() {
        return source.readDouble();
    }

    @Override
    public float readFloat() {
        return source.readFloat();
    }

    @Override
    public int readInt() {
        return source.readInt();
    }

    @Override
    public int readIntLE() {
        return source.readIntLE();
    }

    @Override
    public long readLong() {
        return source.readLong();
    }

    @Override
    public long readLongLE() {
        return source.readLongLE();
    }

    @Override
    public int readMedium() {
        return source.readMedium();
    }

    @Override
    public int readMediumLE() {
        return source.readMediumLE();
    }

    @Override
    public ByteBuf readRetainedSlice(int a0) {
        return source.readRetainedSlice(a0);
    }

    @Override
    public short readShort() {
        return source.readShort();
    }

    @Override
    public short readShortLE() {
        return source.readShortLE();
    }

    @Override
    public ByteBuf readSlice(int a0) {
        return source.readSlice(a0);
    }

    @Override
    public short readUnsignedByte() {
        return source.readUnsignedByte();
    }

    @Override
    public long readUnsignedInt() {
        return source.readUnsignedInt();
    }

    @Override
    public long readUnsignedIntLE() {
        return source.readUnsignedIntLE();
    }

    @Override
    public int readUnsignedMedium() {
        return source.readUnsignedMedium();
    }

    @Override
    public int readUnsignedMediumLE() {
        return source.readUnsignedMediumLE();
    }

    @Override
    public int readUnsignedShort() {
        return source.readUnsignedShort();
    }

    @Override
    public int readUnsignedShortLE() {
        return source.readUnsignedShortLE();
    }

    @Override
    public int readableBytes() {
        return source.readableBytes();
    }

    @Override
    public int readerIndex() {
        return source.readerIndex();
    }

    @Override
    public ByteBuf readerIndex(int a0) {
        source.readerIndex(a0);
        return this;
    }

    @Override
    public int refCnt() {
        return source.refCnt();
    }

    @Override
    public boolean release() {
        return source.release();
    }

    @Override
    public boolean release(int a0) {
        return source.release(a0);
    }

    @Override
    public ByteBuf resetReaderIndex() {
        source.resetReaderIndex();
        return this;
    }

    @Override
    public ByteBuf resetWriterIndex() {
        source.resetWriterIndex();
        return this;
    }

    @Override
    public ByteBuf retain() {
        source.retain();
        return this;
    }

    @Override
    public ByteBuf retain(int a0) {
        source.retain(a0);
        return this;
    }

    @Override
    public ByteBuf retainedDuplicate() {
        return source.retainedDuplicate();
    }

    @Override
    public ByteBuf retainedSlice() {
        return source.retainedSlice();
    }

    @Override
    public ByteBuf retainedSlice(int a0, int a1) {
        return source.retainedSlice(a0, a1);
    }

    @Override
    public ByteBuf setBoolean(int a0, boolean a1) {
        source.setBoolean(a0, a1);
        return this;
    }

    @Override
    public ByteBuf setByte(int a0, int a1) {
        source.setByte(a0, a1);
        return this;
    }

    @Override
    public ByteBuf setBytes(int a0, byte[] a1, int a2, int a3) {
        source.setBytes(a0, a1, a2, a3);
        return this;
    }

    @Override
    public ByteBuf setBytes(int a0, byte[] a1) {
        source.setBytes(a0, a1);
        return this;
    }

    @Override
    public ByteBuf setBytes(int a0, ByteBuf a1, int a2, int a3) {
        source.setBytes(a0, a1, a2, a3);
        return this;
    }

    @Override
    public ByteBuf setBytes(int a0, ByteBuf a1, int a2) {
        source.setBytes(a0, a1, a2);
        return this;
    }

    @Override
    public ByteBuf setBytes(int a0, ByteBuf a1) {
        source.setBytes(a0, a1);
        return this;
    }

    @Override
    public int setBytes(int a0, java.io.InputStream a1, int a2) throws java.io.IOException {
        return source.setBytes(a0, a1, a2);
    }

    @Override
    public ByteBuf setBytes(int a0, java.nio.ByteBuffer a1) {
        source.setBytes(a0, a1);
        return this;
    }

    @Override
    public int setBytes(int a0, java.nio.channels.FileChannel a1, long a2, int a3) throws java.io.IOException {
        return source.setBytes(a0, a1, a2, a3);
    }

    @Override
    public int setBytes(int a0, java.nio.channels.ScatteringByteChannel a1, int a2) throws java.io.IOException {
        return source.setBytes(a0, a1, a2);
    }

    @Override
    public ByteBuf setChar(int a0, int a1) {
        source.setChar(a0, a1);
        return this;
    }

    @Override
    public int setCharSequence(int a0, java.lang.CharSequence a1, java.nio.charset.Charset a2) {
        return source.setCharSequence(a0, a1, a2);
    }

    @Override
    public ByteBuf setDouble(int a0, double a1) {
        source.setDouble(a0, a1);
        return this;
    }

    @Override
    public ByteBuf setFloat(int a0, float a1) {
        source.setFloat(a0, a1);
        return this;
    }

    @Override
    public ByteBuf setIndex(int a0, int a1) {
        source.setIndex(a0, a1);
        return this;
    }

    @Override
    public ByteBuf setInt(int a0, int a1) {
        source.setInt(a0, a1);
        return this;
    }

    @Override
    public ByteBuf setIntLE(int a0, int a1) {
        source.setIntLE(a0, a1);
        return this;
    }

    @Override
    public ByteBuf setLong(int a0, long a1) {
        source.setLong(a0, a1);
        return this;
    }

    @Override
    public ByteBuf setLongLE(int a0, long a1) {
        source.setLongLE(a0, a1);
        return this;
    }

    @Override
    public ByteBuf setMedium(int a0, int a1) {
        source.setMedium(a0, a1);
        return this;
    }

    @Override
    public ByteBuf setMediumLE(int a0, int a1) {
        source.setMediumLE(a0, a1);
        return this;
    }

    @Override
    public ByteBuf setShort(int a0, int a1) {
        source.setShort(a0, a1);
        return this;
    }

    @Override
    public ByteBuf setShortLE(int a0, int a1) {
        source.setShortLE(a0, a1);
        return this;
    }

    @Override
    public ByteBuf setZero(int a0, int a1) {
        source.setZero(a0, a1);
        return this;
    }

    @Override
    public ByteBuf skipBytes(int a0) {
        source.skipBytes(a0);
        return this;
    }

    @Override
    public ByteBuf slice() {
        return source.slice();
    }

    @Override
    public ByteBuf slice(int a0, int a1) {
        return source.slice(a0, a1);
    }

    @Override
    public java.lang.String toString() {
        return source.toString();
    }

    @Override
    public java.lang.String toString(java.nio.charset.Charset a0) {
        return source.toString(a0);
    }

    @Override
    public java.lang.String toString(int a0, int a1, java.nio.charset.Charset a2) {
        return source.toString(a0, a1, a2);
    }

    @Override
    public ByteBuf touch() {
        source.touch();
        return this;
    }

    @Override
    public ByteBuf touch(java.lang.Object a0) {
        source.touch(a0);
        return this;
    }

    @Override
    public ByteBuf unwrap() {
        return source.unwrap();
    }

    @Override
    public int writableBytes() {
        return source.writableBytes();
    }

    @Override
    public ByteBuf writeBoolean(boolean a0) {
        source.writeBoolean(a0);
        return this;
    }

    @Override
    public ByteBuf writeByte(int a0) {
        source.writeByte(a0);
        return this;
    }

    @Override
    public ByteBuf writeBytes(byte[] a0, int a1, int a2) {
        source.writeBytes(a0, a1, a2);
        return this;
    }

    @Override
    public ByteBuf writeBytes(byte[] a0) {
        source.writeBytes(a0);
        return this;
    }

    @Override
    public ByteBuf writeBytes(ByteBuf a0, int a1, int a2) {
        source.writeBytes(a0, a1, a2);
        return this;
    }

    @Override
    public ByteBuf writeBytes(ByteBuf a0, int a1) {
        source.writeBytes(a0, a1);
        return this;
    }

    @Override
    public ByteBuf writeBytes(ByteBuf a0) {
        source.writeBytes(a0);
        return this;
    }

    @Override
    public int writeBytes(java.io.InputStream a0, int a1) throws java.io.IOException {
        return source.writeBytes(a0, a1);
    }

    @Override
    public ByteBuf writeBytes(java.nio.ByteBuffer a0) {
        source.writeBytes(a0);
        return this;
    }

    @Override
    public int writeBytes(java.nio.channels.FileChannel a0, long a1, int a2) throws java.io.IOException {
        return source.writeBytes(a0, a1, a2);
    }

    @Override
    public int writeBytes(java.nio.channels.ScatteringByteChannel a0, int a1) throws java.io.IOException {
        return source.writeBytes(a0, a1);
    }

    @Override
    public ByteBuf writeChar(int a0) {
        source.writeChar(a0);
        return this;
    }

    @Override
    public int writeCharSequence(java.lang.CharSequence a0, java.nio.charset.Charset a1) {
        return source.writeCharSequence(a0, a1);
    }

    @Override
    public ByteBuf writeDouble(double a0) {
        source.writeDouble(a0);
        return this;
    }

    @Override
    public ByteBuf writeFloat(float a0) {
        source.writeFloat(a0);
        return this;
    }

    @Override
    public ByteBuf writeInt(int a0) {
        source.writeInt(a0);
        return this;
    }

    @Override
    public ByteBuf writeIntLE(int a0) {
        source.writeIntLE(a0);
        return this;
    }

    @Override
    public ByteBuf writeLong(long a0) {
        source.writeLong(a0);
        return this;
    }

    @Override
    public ByteBuf writeLongLE(long a0) {
        source.writeLongLE(a0);
        return this;
    }

    @Override
    public ByteBuf writeMedium(int a0) {
        source.writeMedium(a0);
        return this;
    }

    @Override
    public ByteBuf writeMediumLE(int a0) {
        source.writeMediumLE(a0);
        return this;
    }

    @Override
    public ByteBuf writeShort(int a0) {
        source.writeShort(a0);
        return this;
    }

    @Override
    public ByteBuf writeShortLE(int a0) {
        source.writeShortLE(a0);
        return this;
    }

    @Override
    public ByteBuf writeZero(int a0) {
        source.writeZero(a0);
        return this;
    }

    @Override
    public int writerIndex() {
        return source.writerIndex();
    }

    @Override
    public ByteBuf writerIndex(int a0) {
        source.writerIndex(a0);
        return this;
    }
}
