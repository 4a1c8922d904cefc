/*
 * Carries one byte of morph input from client to server. The codec reads and writes only that
 * byte, and handle queues the work onto the server thread before passing the byte to
 * KaitoWandHandler.handleClientMorphInput for the sending player.
 */
package net.mcreator.lostsagaitem;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record KaitoMorphInputPayload(byte action) implements CustomPacketPayload {

   /**
    * Identifier that KaitoNetworkHandler registers this payload under.
    */
   public static final CustomPacketPayload.Type<KaitoMorphInputPayload> TYPE =
         new CustomPacketPayload.Type<>(
               ResourceLocation.fromNamespaceAndPath("lost_saga_item", "kaito_morph_input")
         );

   public static final StreamCodec<ByteBuf, KaitoMorphInputPayload> STREAM_CODEC =
         StreamCodec.composite(
               ByteBufCodecs.BYTE, KaitoMorphInputPayload::action,
               KaitoMorphInputPayload::new
         );

   @Override
   public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
      return TYPE;
   }

   /**
    * The work is deferred through enqueueWork so it runs on the main thread, and a context whose
    * player is not a ServerPlayer is ignored.
    */
   public static void handle(KaitoMorphInputPayload payload, IPayloadContext context) {
      context.enqueueWork(() -> {
         Player contextPlayer = context.player();
         if (contextPlayer instanceof ServerPlayer player) {
            KaitoWandHandler.handleClientMorphInput(player, payload.action());
         }
      });
   }
}
