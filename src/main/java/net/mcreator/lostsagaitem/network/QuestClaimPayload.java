/*
 * Client-to-server request naming one quest by its string id; QuestClaimHandler.handleData looks
 * the id up and ignores ids it cannot find.
 */
package net.mcreator.lostsagaitem.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record QuestClaimPayload(String questId) implements CustomPacketPayload {
	
	public static final Type<QuestClaimPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "quest_claim"));
	
	/**
	 * A single UTF-8 string makes up the whole payload; it uses the registry-aware buffer type.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, QuestClaimPayload> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.STRING_UTF8,
			QuestClaimPayload::questId,
			QuestClaimPayload::new
	);
	
	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
