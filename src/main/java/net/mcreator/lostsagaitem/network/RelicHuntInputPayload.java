/*
 * Carries one boolean from client to server and passes it to RelicHuntingHandler.handleInput for
 * the sending player. handleData ignores packets that are not flowing server-bound. It runs the
 * call on the server's main thread through enqueueWork and disconnects the sender with the
 * exception's message if that work throws. registerMessage gives the type, codec and handler to
 * LostSagaItemMod.addNetworkMessage during common setup.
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
public record RelicHuntInputPayload(boolean holding) implements CustomPacketPayload {
    public static final Type<RelicHuntInputPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "relic_hunt_input"));
    /**
     * The encoder and decoder must stay symmetric: one boolean is written and one is read, so the
     * body is exactly one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RelicHuntInputPayload> STREAM_CODEC = StreamCodec.of((buffer, message) ->
            buffer.writeBoolean(message.holding), buffer ->
            new RelicHuntInputPayload(buffer.readBoolean()));

    @Override
    public Type<RelicHuntInputPayload> type() {
        return TYPE;
    }

    public static void handleData(final RelicHuntInputPayload message, final IPayloadContext context) {
        if (context.flow() == PacketFlow.SERVERBOUND) {
            context.enqueueWork(() -> {
                // Senders that are not a ServerPlayer are skipped silently rather than causing an
                // error.
                if (context.player() instanceof ServerPlayer player) RelicHuntingHandler.handleInput(player, message.holding);
            }).exceptionally(e -> {
                context.connection().disconnect(Component.literal(e.getMessage()));
                return null;
            });
        }
    }

    @SubscribeEvent
    public static void registerMessage(FMLCommonSetupEvent event) {
        LostSagaItemMod.addNetworkMessage(TYPE, STREAM_CODEC, RelicHuntInputPayload::handleData);
    }
}
