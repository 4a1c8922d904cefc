/*
 * Server-to-client payload, registered in NewKaitoNetworkRegister, carrying the numeric id of a
 * target entity. The handler queues work onto the main thread and, only on the client dist,
 * forwards the whole payload to NewKaitoClientPayloadHandler.handleCameraSnap.
 */
package net.mcreator.lostsagaitem.network;

import io.netty.buffer.ByteBuf;

import net.mcreator.lostsagaitem.client.NewKaitoClientPayloadHandler;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record NewKaitoCameraSnapPayload(int targetEntityId) implements CustomPacketPayload {
	public static final Type<NewKaitoCameraSnapPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "new_kaito_camera_snap"));
	
	/**
	 * The target is sent as a plain int entity id rather than a UUID, so it is encoded as a single
	 * integer.
	 */
	public static final StreamCodec<ByteBuf, NewKaitoCameraSnapPayload> CODEC = StreamCodec.composite(
			ByteBufCodecs.INT, NewKaitoCameraSnapPayload::targetEntityId,
			NewKaitoCameraSnapPayload::new
	);
	
	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
	
	public static void handle(final NewKaitoCameraSnapPayload payload, final IPayloadContext context) {
		context.enqueueWork(() -> {
			// Guards the client-only call, so on any other dist the queued work does nothing.
			if(FMLEnvironment.dist == Dist.CLIENT) {
				NewKaitoClientPayloadHandler.handleCameraSnap(payload);
			}
		});
	}
}
