// Stand-in for the host's Tag: written from this mod's calls, not the real host.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    byte TAG_ANY_NUMERIC = 99;

    byte getId();

    Tag copy();

    /** The tag as text: a string tag's own text, otherwise its SNBT form. */
    String getAsString();

    void write(DataOutput output) throws IOException;
}
