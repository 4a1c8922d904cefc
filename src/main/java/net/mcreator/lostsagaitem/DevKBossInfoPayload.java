/*
 * Carries boss info from server to client: a boss bar UUID, an active flag, the level and a timer
 * in ticks. The codec writes and reads these four fields in one fixed order. handle hands each
 * received payload to DeveloperKBossClientData.update.
 */
package net.mcreator.lostsagaitem;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DevKBossInfoPayload(UUID bossBarId, boolean active, int level, int timerTicks) implements CustomPacketPayload {
	public static final Type<DevKBossInfoPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "devk_boss_info"));

	public static final StreamCodec<RegistryFriendlyByteBuf, DevKBossInfoPayload> STREAM_CODEC = new StreamCodec<>() {
		@Override
		public DevKBossInfoPayload decode(RegistryFriendlyByteBuf buffer) {
			// Reads must match the encode order: UUID, boolean, then two VarInts. VarInt stores
			// small level and timer values in fewer bytes.
			return new DevKBossInfoPayload(buffer.readUUID(), buffer.readBoolean(), buffer.readVarInt(), buffer.readVarInt());
		}

		@Override
		public void encode(RegistryFriendlyByteBuf buffer, DevKBossInfoPayload payload) {
			buffer.writeUUID(payload.bossBarId());
			buffer.writeBoolean(payload.active());
			buffer.writeVarInt(payload.level());
			buffer.writeVarInt(payload.timerTicks());
		}
	};

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public static void handle(DevKBossInfoPayload payload, IPayloadContext context) {
		// enqueueWork runs the update on the client main thread rather than on the network thread.
		context.enqueueWork(() -> DeveloperKBossClientData.update(payload));
	}
}
