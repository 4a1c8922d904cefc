/*
 * Server-to-client payload linking a target UUID to a master UUID with an active flag, laid out
 * like LaserEarsLeashSyncPayload but under its own type lost_saga_item:new_kaito_leash_sync.
 * Decoding reads the target, the master and then the flag. The handler queues work onto the main
 * thread and, only on the client dist, hands the payload to
 * NewKaitoClientPayloadHandler.handleLeashSync, which decides how active and inactive packets are
 * applied.
 */
package net.mcreator.lostsagaitem.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.lostsagaitem.client.NewKaitoClientPayloadHandler;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record NewKaitoLeashSyncPayload(UUID targetUuid, UUID masterUuid, boolean active) implements CustomPacketPayload {
	public static final Type<NewKaitoLeashSyncPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "new_kaito_leash_sync"));
	
	public static final StreamCodec<ByteBuf, NewKaitoLeashSyncPayload> CODEC = StreamCodec.composite(
			ByteBufCodecs.fromCodec(UUIDUtil.CODEC), NewKaitoLeashSyncPayload::targetUuid,
			ByteBufCodecs.fromCodec(UUIDUtil.CODEC), NewKaitoLeashSyncPayload::masterUuid,
			ByteBufCodecs.BOOL, NewKaitoLeashSyncPayload::active,
			NewKaitoLeashSyncPayload::new
	);
	
	/**
	 * Static map from target UUID to master UUID, shared by all users of this class.
	 */
	public static final java.util.concurrent.ConcurrentHashMap<UUID, UUID> CLIENT_LEASH_MAP = new java.util.concurrent.ConcurrentHashMap<>();
	
	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
	
	public static void handle(final NewKaitoLeashSyncPayload payload, final IPayloadContext context) {
		context.enqueueWork(() -> {
			// Skips the client-side handler whenever the code is not running in a client.
			if(FMLEnvironment.dist == Dist.CLIENT) {
				NewKaitoClientPayloadHandler.handleLeashSync(payload);
			}
		});
	}
}
