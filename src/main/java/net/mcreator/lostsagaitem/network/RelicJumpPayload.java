/*
 * Empty client-to-server signal that asks RelicHuntingHandler.handleDoubleJump to act for the
 * sending player. It carries no fields, so only the identifier in TYPE tells this packet apart.
 * handleData runs the call on the server's main thread and disconnects the sender if that call
 * throws. registerMessage gives the type, codec and handler to LostSagaItemMod.addNetworkMessage
 * during common setup.
 */
package net.mcreator.lostsagaitem.network;

import net.mcreator.lostsagaitem.LostSagaItemMod;
import net.mcreator.lostsagaitem.RelicHuntingHandler;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD)
public record RelicJumpPayload() implements CustomPacketPayload {
    public static final Type<RelicJumpPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "relic_double_jump"));
    /**
     * The encoder writes nothing and the decoder ignores the buffer and builds a fresh empty
     * record, so the body is zero bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RelicJumpPayload> STREAM_CODEC = StreamCodec.of((buffer, message) -> {
    }, buffer -> new RelicJumpPayload());

    @Override
    public Type<RelicJumpPayload> type() {
        return TYPE;
    }

    public static void handleData(final RelicJumpPayload message, final IPayloadContext context) {
        if (context.flow() == PacketFlow.SERVERBOUND) {
            context.enqueueWork(() -> {
                // Only a ServerPlayer sender triggers the jump; any other context player is
                // skipped.
                if (context.player() instanceof ServerPlayer player) RelicHuntingHandler.handleDoubleJump(player);
            }).exceptionally(e -> {
                context.connection().disconnect(Component.literal(e.getMessage()));
                return null;
            });
        }
    }

    @SubscribeEvent
    public static void registerMessage(FMLCommonSetupEvent event) {
        LostSagaItemMod.addNetworkMessage(TYPE, STREAM_CODEC, RelicJumpPayload::handleData);
    }
}
