// Stand-in for the host's FloatTag: written from this mod's calls, not the real host.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class FloatTag extends NumericTag {
    private final float data;

    private FloatTag(float data) {
        this.data = data;
    }

    public static FloatTag valueOf(float value) {
        // Always a new tag here, whereas the host reuses one shared instance for 0.0F.
        return new FloatTag(value);
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    @Override
    public FloatTag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return data + "f";
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeFloat(data);
    }

    /** Whole-number reads round down. */
    @Override
    public long getAsLong() {
        return (long) Math.floor(data);
    }

    @Override
    public int getAsInt() {
        return (int) Math.floor(data);
    }

    @Override
    public Number getAsNumber() {
        return data;
    }
}
