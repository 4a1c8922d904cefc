// Stand-in for the host's Codec: written from this mod's calls, not the real host.
package com.mojang.serialization;

import net.minecraft.nbt.Tag;

import java.util.function.Function;

/** Turns a value into a tag and back; the stand-in's only format is the NBT tree. */
public interface Codec<A> {
    Tag encode(A value);

    A decode(Tag tag);

    static <A> Codec<A> of(Function<A, Tag> encoder, Function<Tag, A> decoder) {
        return new Codec<>() {
            @Override
            public Tag encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decode(Tag tag) {
                return decoder.apply(tag);
            }
        };
    }
}
