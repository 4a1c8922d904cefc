// Stand-in for the host's VarInt: written from this mod's calls, not the real host.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** An int in 1 to 5 bytes: seven bits a byte, low bits first, the high bit set while more follow. */
public final class VarInt {
    private VarInt() {
    }

    public static int read(ByteBuf buf) {
        int value = 0;
        int shift = 0;
        byte next;
        do {
            next = buf.readByte();
            value |= (next & 0x7F) << shift;
            shift += 7;
            if (shift > 35) {
                throw new RuntimeException("VarInt too big");
            }
        } while ((next & 0x80) != 0);
        return value;
    }

    public static ByteBuf write(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return buf;
    }
}
