/*
 * Payload holding one int, slotType, under the use_skill identifier, with a composite codec that
 * maps that single component out and back through the record constructor.
 */
package net.mcreator.lostsagaitem.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record UseSkillPayload(int slotType) implements CustomPacketPayload {
    public static final Type<UseSkillPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("lost_saga_item", "use_skill")
    );

    /**
     * ByteBufCodecs.INT always writes four bytes, even for small values such as 0 or 1.
     */
    public static final StreamCodec<FriendlyByteBuf, UseSkillPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, UseSkillPayload::slotType,
            UseSkillPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
