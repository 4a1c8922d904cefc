// Stand-in for the host's DoubleTag: written from this mod's calls, not the real host.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) {
        this.data = data;
    }

    public static DoubleTag valueOf(double value) {
        // Always a new tag here, whereas the host reuses one shared instance for 0.0.
        return new DoubleTag(value);
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public DoubleTag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return data + "d";
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeDouble(data);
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
