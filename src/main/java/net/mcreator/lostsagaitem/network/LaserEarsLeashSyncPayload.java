/*
 * Server-to-client payload, registered in NewKaitoNetworkRegister, that tells the client whether a
 * target entity is leashed to a master entity. The handler queues its work onto the main thread
 * and, only when running on the client dist, updates two shared static maps keyed by target UUID.
 * An active packet inserts or overwrites both entries, and an inactive one removes both, so the
 * two maps hold the same targets.
 */
package net.mcreator.lostsagaitem.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record LaserEarsLeashSyncPayload(UUID targetUuid, UUID masterUuid, boolean active) implements CustomPacketPayload {
	public static final Type<LaserEarsLeashSyncPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "laser_ears_leash_sync"));

	public static final StreamCodec<ByteBuf, LaserEarsLeashSyncPayload> CODEC = StreamCodec.composite(
			ByteBufCodecs.fromCodec(UUIDUtil.CODEC), LaserEarsLeashSyncPayload::targetUuid,
			ByteBufCodecs.fromCodec(UUIDUtil.CODEC), LaserEarsLeashSyncPayload::masterUuid,
			ByteBufCodecs.BOOL, LaserEarsLeashSyncPayload::active,
			LaserEarsLeashSyncPayload::new);

	/**
	 * Maps each target UUID to its master UUID; as a concurrent map it can be read from other
	 * threads without extra locking.
	 */
	public static final ConcurrentHashMap<UUID, UUID> CLIENT_LEASH_MAP = new ConcurrentHashMap<>();
	/**
	 * Wall-clock milliseconds of the latest active packet per target; active packets at 1000 and
	 * 1500 ms for one target leave 1500 here.
	 */
	public static final ConcurrentHashMap<UUID, Long> CLIENT_LEASH_LAST_REFRESH = new ConcurrentHashMap<>();

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public static void handle(final LaserEarsLeashSyncPayload payload, final IPayloadContext context) {
		context.enqueueWork(() -> {
			// The dist check means the static maps are only changed when this runs in a client.
			if (FMLEnvironment.dist == Dist.CLIENT) {
				if (payload.active()) {
					CLIENT_LEASH_MAP.put(payload.targetUuid(), payload.masterUuid());
					CLIENT_LEASH_LAST_REFRESH.put(payload.targetUuid(), System.currentTimeMillis());
				} else {
					CLIENT_LEASH_MAP.remove(payload.targetUuid());
					CLIENT_LEASH_LAST_REFRESH.remove(payload.targetUuid());
				}
			}
		});
	}
}
